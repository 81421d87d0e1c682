/*
 * Stores string and int settings twice: in Settings.System when WRITE_SETTINGS is granted, and
 * always in an encrypted JSON file named .infoJava under .pns/<package>/files/ on external
 * storage. getSystemOrStoredString prefers the Settings.System value and falls back to the file.
 * Every file access holds the one static lock; a write reads the whole file, replaces one key,
 * encrypts the full JSON text with EncryptJni and rewrites the file.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.pns.jni.EncryptJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ParamStore {

    /**
     * Serialises the read-modify-write in writeParam against other writes and reads in this
     * process, so two puts cannot drop each other's keys.
     */
    private static final Object lock = new Object();

    /**
     * Resolved once when the class loads; every parameter path is relative to it.
     */
    private static final File externalDir = Environment.getExternalStorageDirectory();

    private static final String getParamDir(Context context) {
        // useAppFolder returns true, so package com.a maps to ".pns/com.a/files/" under
        // externalDir.
        return useAppFolder() ? String.format(".pns/%s/files/", context.getPackageName())
                : String.format(".pns/%s/files/", "normal");
    }

    private static final boolean useAppFolder() {
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean hasWriteSettingsPermission(Context context) {
        return PackageUtils.hasPermission(context, android.Manifest.permission.WRITE_SETTINGS);
    }

    public static String getSystemOrStoredString(Context context, String key) {
        // A null context gives "", while a key found nowhere gives null.
        if (context == null) {
            Log.w("CommParams", "getSPString context == null");
            return "";
        } else {
            String spValue = null;
            if (hasWriteSettingsPermission(context)) {
                try {
                    spValue = android.provider.Settings.System.getString(context.getContentResolver(), key);
                } catch (Exception e) {
                    Log.v("CommParams", "getString " + key + " exception. ");
                }
            }

            if (TextUtils.isEmpty(spValue)) {
                try {
                    // A value stored by putInt is an Integer in the file, so the cast throws and
                    // is only logged: without the permission, putInt(ctx, "k", 5) later reads back
                    // here as null.
                    spValue = (String) getStoredObject(context, key);
                } catch (Exception e) {
                    Log.v("CommParams", "cast to String " + key + " Exception. ");
                }
            }

            return spValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            Log.w("CommParams", "putSPString context == null");
        } else {
            if (hasWriteSettingsPermission(context)) {
                try {
                    android.provider.Settings.System.putString(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Log.v("CommParams", "putString " + key + " Exception. ");
                }
            }

            // The file is written whether or not the Settings.System write worked.
            writeParam(context, key, value);
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            Log.w("CommParams", "putSPInt context == null");
        } else {
            if (hasWriteSettingsPermission(context)) {
                try {
                    android.provider.Settings.System.putInt(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Log.v("CommParams", "putInt " + key + " Exception. " + e);
                }
            }

            writeParam(context, key, value);
        }
    }

    private static void writeParam(Context context, String key, Object value) {
        synchronized (lock) {
            JSONObject obj = readParamFile(context);
            if (obj.opt(key) != null) {
                obj.remove(key);
            }
            try {
                obj.put(key, value);
                File dir = new File(externalDir, getParamDir(context));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, ".infoJava");
                // An empty result from EncryptJni.encrypt leaves any existing file as it was.
                String content = EncryptJni.encrypt(obj.toString());
                if (!TextUtils.isEmpty(content)) {
                    // The old file is deleted before the new one is created; if createNewFile
                    // returns false, nothing is written.
                    if (file.exists())
                        file.delete();
                    if (file.createNewFile()) {
                        FileOutputStream os = new FileOutputStream(file);
                        try {
                            os.write(content.getBytes());
                        } finally {
                            os.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.v("CommParams", "write params exception: " + e);
            }
        }
    }

    private static Object getStoredObject(Context context, String key) {
        synchronized (lock) {
            return readParamFile(context).opt(key);
        }
    }

    private static JSONObject readParamFile(Context context) {
        // Starts empty, so a missing, unreadable, undecryptable or malformed file yields an empty
        // object, and writeParam then rewrites the file with only the new key.
        JSONObject obj = new JSONObject();
        try {
            File dir = new File(externalDir, getParamDir(context));
            if (!dir.exists()) {
                // Even a read creates the directory when it is absent.
                dir.mkdirs();
            }
            File file = new File(dir, ".infoJava");
            if (file.exists()) {
                String content = null;
                FileInputStream is = new FileInputStream(file);
                try {
                    // The buffer is sized by available() and filled with one read call; the bytes
                    // are decoded as UTF-8 before decryption.
                    int len = is.available();
                    byte[] buffer = new byte[len];
                    is.read(buffer);
                    content = new String(buffer, "UTF-8");
                } finally {
                    is.close();
                }
                String str = EncryptJni.decrypt(content);
                obj = new JSONObject(str);
            }
        } catch (Exception e) {
            Log.v("CommParams", "get params exception: " + e);
        }
        return obj;
    }
}
