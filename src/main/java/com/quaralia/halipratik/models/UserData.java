/*
 * Shares several field names with User, among them uname, pass, userid, IsPrefix, msgAlindi and
 * msgTeslimat. Unlike in User, unset Strings here stay null rather than empty, and the Is fields
 * are ints.
 */
package com.quaralia.halipratik.models;

public class UserData {
    public int result;
    public String pass;
    public String message;
    public String userid;
    public int TeslimataCek;
    public int IsEditPrice;
    public int IsDiscount;
    public String msgAlindi;
    public int IsLogo;
    public int IsCustomerUpdate;
    public int IsCustomerView;
    public int IsAramaKaydi;
    public String IsPrefix;
    public String msgTeslimat;
    public String uname;
}
