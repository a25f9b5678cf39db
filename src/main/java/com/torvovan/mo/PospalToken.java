/*
 * Sign-in result holding account, password and token. Each is set and read back unchanged, nothing
 * ties the token to the account, and every field starts null.
 */
package com.torvovan.mo;

/**
 * The sign-in result: the access token of an account.
 */
public class PospalToken {
    private String account;
    private String password;
    private String token;

    public PospalToken() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
