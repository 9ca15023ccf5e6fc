/*
 * Stand-in for the fingerprint library's utilities (a device library that cannot be had here).
 */
package com.multidots.fingerprintauth;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class FingerPrintUtils {

    /**
     * Opens the system's security settings, where fingers are enrolled.
     */
    public static void openSecuritySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
