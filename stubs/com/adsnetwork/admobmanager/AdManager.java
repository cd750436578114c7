/*
 * Stand-in for an ad service, which is not rebuilt here: every call shows nothing and throws
 * nothing.
 */
package com.adsnetwork.admobmanager;

import android.app.Activity;

public class AdManager {

    public static void initialize() {
    }

    public static void showBanner(Activity activity, int containerId, String bannerId) {
    }

    public static void loadBanner(Activity activity, int containerId, String bannerId) {
    }

    public static void showInterstitial() {
    }
}
