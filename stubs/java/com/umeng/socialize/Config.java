// Stand-in for the Umeng share SDK (not served by any registry): see ShareAction.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
