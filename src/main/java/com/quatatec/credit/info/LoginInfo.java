/*
 * Holds an account name and its token.
 */
package com.quatatec.credit.info;

public class LoginInfo {
    public String account;
    public String token;
}
