package com.lanletia.helpers;

/**
 * Asks the current job list screen to reload what it shows.
 */
public interface ScreenRefreshListener {
    void onRefreshScreen();
}
