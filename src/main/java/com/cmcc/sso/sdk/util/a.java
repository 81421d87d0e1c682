package com.cmcc.sso.sdk.util;

/**
 * Holds the SsoServiceProxy singleton. The app clears it by reflection (field "a", or the method
 * "a" with null) when its login screens go, so that the next call starts a fresh proxy.
 */
public class a {

    public static SsoServiceProxy a;

    public static void a(Object proxy) {
        a = (SsoServiceProxy) proxy;
    }
}
