package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook Audience Network ad settings (an ad service, not rebuilt here):
 * addTestDevice registers a test device, whose ads are marked as test ads.
 */
public final class AdSettings {

    static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public static boolean isTestMode() {
        return !testDevices.isEmpty();
    }
}
