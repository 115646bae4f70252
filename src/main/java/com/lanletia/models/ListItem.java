package com.lanletia.models;

/**
 * A row of the sectioned alert list: type 0 is a HeaderItem, type 1 an Item.
 */
public interface ListItem {

    int getType();
}
