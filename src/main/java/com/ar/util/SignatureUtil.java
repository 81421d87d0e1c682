package com.ar.util;

import org.apache.commons.codec.digest.DigestUtils;

/** Signs the request fields that ArConfig.buildSignature joins: the lower-case hex MD5 of that text. */
public class SignatureUtil {

    public static String sign(String text) {
        return DigestUtils.md5Hex(text);
    }
}
