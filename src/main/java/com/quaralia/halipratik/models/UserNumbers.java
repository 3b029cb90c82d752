package com.quaralia.halipratik.models;

/**
 * One phone number of a customer; selected marks the number the delivery screen works with.
 */
public class UserNumbers {
    private String number;
    private boolean selected;

    public UserNumbers(String number, boolean selected) {
        this.number = number;
        this.selected = selected;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
