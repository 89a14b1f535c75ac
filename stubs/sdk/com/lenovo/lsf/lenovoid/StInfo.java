/*
 * Stand-in for the Lenovo ID SDK's login answer (see LenovoIDApi): whether it holds a ticket, and
 * the ticket.
 */
package com.lenovo.lsf.lenovoid;

public class StInfo {
    private final boolean stinfo;
    private final String st;

    public StInfo(boolean stinfo, String st) {
        this.stinfo = stinfo;
        this.st = st;
    }

    public boolean isStinfo() {
        return stinfo;
    }

    public String getSt() {
        return st;
    }
}
