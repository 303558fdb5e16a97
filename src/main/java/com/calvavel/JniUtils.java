/*
 * Singleton bridge that splits a space-separated command into arguments and hands them to the
 * native startConvert, returning its integer status.
 */
package com.calvavel;

import android.util.Log;

public class JniUtils {
    private static JniUtils instance = new JniUtils();

    static {
        // Loaded during class initialization, before any native method can run.
        System.loadLibrary("proj");
        System.loadLibrary("expat");
        System.loadLibrary("calvavel");
        System.loadLibrary("jniutils");
    }

    public int receiveCMD(String cmd) {
        // An empty command returns -6 without reaching native code, and -5 is kept if startConvert
        // throws.
        if (cmd.isEmpty()) return -6;
        // Splits on single spaces, so "a  b" yields three arguments, "a", "" and "b".
        String p[] = cmd.split(" ");
        for (int i = 0; i < p.length; i++) {
            Log.d("calvavel-jni", p[i]);
        }
        int result = -5;
        try {
             result = startConvert(p.length, p);
        } catch (Exception e) {

        }
        return result;
    }
    public static JniUtils getInstance() {
        return instance;
    }
    public native int startConvert(int paramNum, String[] param);
}
