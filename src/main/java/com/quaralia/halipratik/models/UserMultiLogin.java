package com.quaralia.halipratik.models;

/**
 * One saved account for quick switching. Stored as Gson JSON under the TinyDB key "multi_login",
 * so the field names must stay as they are or saved accounts are lost.
 */
public class UserMultiLogin {
    private String company;
    private String userStr;
    private String pass;
    private String logo;
    private boolean selected;

    public UserMultiLogin(String company, String userStr, String pass, String logo, boolean selected) {
        this.company = company;
        this.userStr = userStr;
        this.pass = pass;
        this.logo = logo;
        this.selected = selected;
    }

    public String getCompany() {
        return company;
    }

    public String getUserStr() {
        return userStr;
    }

    public String getPass() {
        return pass;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
