package com.brarono.mediahound.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.brarono.mediahound.managers.StoreManager;
import com.google.android.gms.ads.AdView;

public class Utils {

    /** The device's maker and model. */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The app's versionName, or "" when its package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device's ANDROID_ID, under which the user's counters are written. */
    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A user without premium or a subscription gets a banner loaded into the container, which is
     * shown. Everyone else gets the container hidden.
     */
    public static void loadAndShowAdIfNecessary(Activity activity, LinearLayout container) {
        if (StoreManager.getInstance().hasPremiumOrSub(activity)) {
            container.setVisibility(View.GONE);
        } else {
            AdView adView = new AdView(activity);
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd();
            container.setVisibility(View.VISIBLE);
        }
    }
}
