/*
 * Stand-in for FlexboxLayout (com.google.android:flexbox), FlexWrap. It only carries the members the
 * app calls.
 */
package com.google.android.flexbox;

public final class FlexWrap {

    /** Items that do not fit on the current line go on to a new line. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
