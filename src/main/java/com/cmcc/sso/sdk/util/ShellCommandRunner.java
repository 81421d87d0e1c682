/*
 * Runs a command line through Runtime.exec and returns the started process.
 */
package com.cmcc.sso.sdk.util;

import java.io.IOException;

public class ShellCommandRunner {

    public static Process exec(String command) throws IOException {
        return Runtime.getRuntime().exec(command);
    }
}
