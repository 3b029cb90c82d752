package com.quaralia.halipratik.models;

/**
 * One sub-company of the user's firm, as listed by SubCompany.aspx. The JSON keys are the field
 * names, firmID and firmName.
 */
public class Company {
    private int firmID;
    private String firmName;

    public int getFirmID() {
        return firmID;
    }

    public String getFirmName() {
        return firmName;
    }
}
