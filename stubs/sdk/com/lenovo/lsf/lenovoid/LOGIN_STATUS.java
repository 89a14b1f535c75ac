/*
 * Stand-in for the Lenovo ID SDK's login states (see LenovoIDApi).
 */
package com.lenovo.lsf.lenovoid;

public enum LOGIN_STATUS {
    ONLINE, OFFLINE
}
