package com.quaralia.halipratik.models;

import java.util.List;

/**
 * The answer of SubCompany.aspx: {"companyList":[{"firmID":..,"firmName":".."}, ...]}.
 * companyList stays null when the key is missing.
 */
public class CompanyResponse {
    private List<Company> companyList;

    public List<Company> getCompanyList() {
        return companyList;
    }
}
