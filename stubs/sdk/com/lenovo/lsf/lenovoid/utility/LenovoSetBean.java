/*
 * Stand-in for the Lenovo ID SDK's account-settings bean.
 */
package com.lenovo.lsf.lenovoid.utility;

public class LenovoSetBean {
    public boolean half_contact_apk;
    public boolean is_contect_apk;
}
