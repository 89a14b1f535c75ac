/*
 * Stand-in for the Lenovo ID SDK's account info (see LenovoIDApi): the account's user id.
 */
package com.lenovo.lsf.lenovoid;

public class AccountInfo {
    private final String userId;

    public AccountInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
