/*
 * Mutable pair of account name and password with plain getters and setters; nothing is validated,
 * and both stay null until set.
 */
package com.torvovan.mo;

public class LoginAccount {
    private String account;
    private String password;

    public LoginAccount() {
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
}
