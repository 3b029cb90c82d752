package com.quaralia.halipratik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LabelDetail {
    @SerializedName("NameSurname")
    @Expose
    private String nameSurname;
    @SerializedName("CompanyName")
    @Expose
    private String companyName;
    @SerializedName("CompanyPhones")
    @Expose
    private String companyPhones;
    /**
     * Counts and ids are Integer, not int, so a missing key leaves null, and unboxing null throws
     * NullPointerException.
     */
    @SerializedName("TotalCarpetCount")
    @Expose
    private Integer totalCarpetCount;
    @SerializedName("PrivateID")
    @Expose
    private Integer privateID;

    @Override
    public String toString() {
        return "LabelDetail{" +
                "nameSurname='" + nameSurname +
                "', companyName='" + companyName + '\'' +
                ", companyPhones='" + companyPhones + '\'' +
                ", totalCarpetCount=" + totalCarpetCount +
                ", privateID=" + privateID +
                '}';
    }

    /**
     * Musteri adi
     * @return
     * The nameSurname
     */
    public String getNameSurname() {
        return nameSurname;
    }

    /**
     * Musteri adi
     * The NameSurname
     * @param nameSurname
     */
    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }

    /**
     * Firma adi
     * @return
     * The companyName
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Firma adi
     * The companyName
     * @param companyName
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Telefonlar
     * @return
     * The companyPhones
     */
    public String getCompanyPhones() {
        return companyPhones;
    }

    /**
     * Telefonlar
     * The companyPhones
     * @param companyPhones
     */
    public void setCompanyPhones(String companyPhones) {
        this.companyPhones = companyPhones;
    }

    /**
     * Hali sayisi
     * @return
     * The totalCarpetCount
     */
    public Integer getTotalCarpetCount() {
        return totalCarpetCount;
    }

    /**
     * Hali sayisi
     * The totalCarpetCount
     * @param totalCarpetCount
     */
    public void setTotalCarpetCount(Integer totalCarpetCount) {
        this.totalCarpetCount = totalCarpetCount;
    }

    /**
     * @return
     * The privateID
     */
    public Integer getPrivateID() {
        // Returns null when PrivateID was absent from the input.
        return privateID;
    }

    /**
     * The privateID
     * @param privateID
     */
    public void setPrivateID(Integer privateID) {
        this.privateID = privateID;
    }
}
