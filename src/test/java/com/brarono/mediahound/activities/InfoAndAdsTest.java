/*
 * Checks the info screen's device, app and OS text, and that the home banner follows the stored
 * billing flags. A free user gets a banner. Owning a subscription SKU and then opening the store
 * screen, which loads owned purchases, makes the home screen hide the banner container on resume.
 */
package com.brarono.mediahound.activities;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreTestHelper;
import com.brarono.mediahound.R;
import com.brarono.mediahound.TestHost;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InfoAndAdsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @Test
    public void infoShowsDeviceAppVersionAndOsVersion() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, new Intent()).setup().get();
        String info = ((TextView) activity.findViewById(R.id.app_version_tv)).getText().toString();
        // The expected app version is the test build's versionName, and the device and OS parts
        // come from the same Build fields the screen reads.
        assertEquals("Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nApp version: 1.0\nOS version: " + Build.VERSION.RELEASE, info);
    }

    @Test
    public void freeUserGetsABannerAndASubscriberNone() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        LinearLayout adView = home.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // With no premium or subscription flag stored, the container is shown and holds the banner
        // view as its first child.
        assertEquals("Ad", ((AdView) adView.getChildAt(0)).getText().toString());

        // Owning the SKU alone changes no flag until a billing load records it, which the store
        // screen's setup triggers.
        PlayStoreTestHelper.own("mh_sub_intro");
        home.pause();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup().get();
        TestHost.idle();
        // The cancel-subscription title confirms that the load recorded the subscription before
        // the home screen resumes.
        assertEquals("CANCEL SUBSCRIPTION", TestHost.text(store.getWindow().getDecorView(), R.id.purchase_btn_title));
        home.resume();
        // The banner container is hidden after resume, so the home screen re-reads the flags
        // there.
        assertEquals(View.GONE, adView.getVisibility());
    }
}
