/*
 * Plain holder of a user's birthday text, gender code and country code. The no-argument
 * constructor leaves these null, 0 and null.
 */
package com.ixtator.connectvty.utils.social;

public class ConnectvtyUser {
    public String birthdayString;
    public int gender;
    public String countryCode;

    public ConnectvtyUser() {
    }

    public ConnectvtyUser(String birthdayString, int gender, String countryCode) {
        this.birthdayString = birthdayString;
        this.gender = gender;
        this.countryCode = countryCode;
    }
}
