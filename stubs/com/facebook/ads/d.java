package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook Audience Network ad settings (an ad service, not rebuilt here):
 * a(id) registers a test device, whose ads are marked as test ads.
 */
public final class d {

    static final Set<String> testDevices = new HashSet<>();

    private d() {
    }

    public static void a(String deviceId) {
        testDevices.add(deviceId);
    }

    public static boolean isTestMode() {
        return !testDevices.isEmpty();
    }
}
