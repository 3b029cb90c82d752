/*
 * Holds application options as public fields, with no behavior beyond the constructor that fills
 * in defaults. The fields mix int flags, booleans and text values. The group under the existing
 * printing comment is made up of booleans only.
 */
package com.quaralia.halipratik.common;

public class Setting {
    public int TeslimataCek;
    public int IsCustomerView;
    public int IsDiscount;
    public int IsEditPrice;
    public int IsLogo;
    public int IsAramaKaydi;
    public int IsCustomerUpdate;
    public boolean autoLogin;
    public boolean firstApp;
    public boolean incomingCall;
    public boolean goingCall;
    public boolean receivingPrepayment;
    public boolean addOrderNote;
    public boolean gpsLocation;
    public boolean textScale;
    public String companyHeadSize;
    public String mobilePrinterType;
    public String aracEtiketType;
    public String tscType;
    public String tscVerticalMM;

    //yazdırma ayarları
    public boolean carpetNameShow;
    public boolean oneWayDirection;
    public boolean m2Show;
    public boolean dateShow;
    public boolean barcodeShow;
    public boolean orderNoShow;
    public boolean custmNoShow;
    public boolean phoneShow;
    public boolean companyNameShow;
    public boolean addressShow;
    public boolean secondCopyShow;
    public boolean terminalNo;

    /**
     * The int flags other than IsCustomerView are never assigned here, so TeslimataCek,
     * IsDiscount, IsEditPrice, IsLogo, IsAramaKaydi and IsCustomerUpdate keep Java's default of 0.
     * Every printing boolean starts true except terminalNo.
     */
    public Setting() {
        autoLogin = false;
        IsCustomerView = 0;
        firstApp = true;
        // companyHeadSize and tscVerticalMM hold text such as 0x and 0, not numbers, so any
        // numeric use has to parse them first.
        companyHeadSize = "0x";
        mobilePrinterType = "Mini Termal Printer";
        aracEtiketType = "Mini Termal Printer";
        tscType = "Dikey";
        tscVerticalMM = "0";

        // Of the call-related options, only incomingCall starts true; goingCall starts false.
        incomingCall = true;
        goingCall = false;
        receivingPrepayment = false;
        addOrderNote = false;
        gpsLocation = false;
        textScale = false;

        carpetNameShow = true;
        oneWayDirection = true;
        m2Show = true;
        dateShow = true;
        barcodeShow = true;
        orderNoShow = true;
        custmNoShow = true;
        phoneShow = true;
        companyNameShow = true;
        addressShow = true;
        secondCopyShow = true;
        terminalNo = false;
    }
}
