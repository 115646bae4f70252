package com.lanletia.models;

/**
 * A letter header row of the alert list (type 0).
 */
public class HeaderItem implements ListItem {

    private char header;

    public HeaderItem() {
    }

    public char getHeader() {
        return header;
    }

    public void setHeader(char header) {
        this.header = header;
    }

    @Override
    public int getType() {
        return 0;
    }
}
