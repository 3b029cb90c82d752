/*
 * Stored user fields. Each starts as the empty string, so a new User has no null field unless one
 * is later set to null.
 */
package com.quaralia.halipratik.models;

public class User {
    public String user = "";
    public String uname = "";
    public String pass = "";
    public String curr_logo = "";
    public String postId = "";
    public String pass_mobile = "";
    public String userid = "";
    public String IsPrefix = "";
    public String msgTeslimat = "";
    public String msgAlindi = "";
}
