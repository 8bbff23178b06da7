/*
 * Wraps a Context to produce a device identifier string through getDeviceId.
 */
package com.norvono.bolo.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * The device's id: the telephony id, or ANDROID_ID where that can't be read.
     */
    public String getDeviceId() {
        String deviceId = null;
        // getDeviceId can throw, for example a SecurityException when phone-state permission is
        // missing. The error is printed and the fallback below runs.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty id counts as missing too. The fallback can itself return null.
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
