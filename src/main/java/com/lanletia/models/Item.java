package com.lanletia.models;

/**
 * A keyword row of the alert list (type 1) with its selection state.
 */
public class Item implements ListItem {

    private String itemLabel;
    private boolean selected;

    public Item() {
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getType() {
        return 1;
    }
}
