/*
 * Loads the SDK environment and log tag from a "config.properties" classpath resource once, when
 * the class is first loaded. ENVIRONMENT starts as RELEASE and TAG as null, and both keep those
 * values if the resource is missing or cannot be read. stringToEnv turns the text value into a
 * Config.ENV constant, and anything it does not recognise falls back to RELEASE.
 */
package com.cmcc.sso.sdk.common;

import com.cmcc.sso.sdk.util.AppStateUtil;
import com.cmcc.sso.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Property {

    /**
     * SDK version
     */
    public static final String VERSION_NUM = "3.1.6.2";

    /**
     * current sdk environment
     */
    public static Config.ENV ENVIRONMENT = Config.ENV.RELEASE;

    /**
     * log tag
     */
    public static String TAG = null;

    static {
        // Runs at class initialisation, so any read of ENVIRONMENT or TAG sees the loaded values.
        readProperty();
    }

    /**
     * read "config.properties" from the class loader's resources
     */
    public static void readProperty() {
        InputStream is = Property.class.getClassLoader().getResourceAsStream("config.properties");
        // A missing resource only logs an error, leaving the defaults in place.
        if (is == null) {
            LogUtil.error("config not found...");
            return;
        }

        Properties property = new Properties();

        try {
            property.load(is);
            String env = property.getProperty("ENVIRONMENT");
            // A missing ENVIRONMENT key gives null here, and stringToEnv maps null to RELEASE.
            ENVIRONMENT = stringToEnv(env);
            // TAG stays null if the key is absent.
            TAG = property.getProperty("TAG");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether loading succeeded or threw.
            AppStateUtil.closeStream(is);
        }
    }

    /**
     * Matching is exact and case-sensitive against each constant's toString, so "debug" in lower
     * case, an empty value or null all yield RELEASE.
     */
    public static Config.ENV stringToEnv(String env) {
        if (Config.ENV.DEBUG.toString().equals(env)) {
            return Config.ENV.DEBUG;
        } else if (Config.ENV.DEVELOP.toString().equals(env)) {
            return Config.ENV.DEVELOP;
        } else if (Config.ENV.TEST.toString().equals(env)) {
            return Config.ENV.TEST;
        } else {
            return Config.ENV.RELEASE;
        }
    }

}
