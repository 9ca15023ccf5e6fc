/*
 * Stand-in for the fingerprint library's callback (a device library that cannot be had here); see
 * FingerPrintAuthHelper.
 */
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    /**
     * errorCode is 456 for a finger that was not recognised and 843 for an error of the sensor.
     */
    void onAuthFailed(int errorCode, String errorMessage);
}
