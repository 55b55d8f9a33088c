package com.brarono.mediahound.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreTestHelper;
import com.brarono.mediahound.R;
import com.brarono.mediahound.TestHost;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.brarono.mediahound.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The store screen, with StoreManager over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private static StoreActivity openStore() {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup().get();
        TestHost.idle();
        return activity;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void freeUserSeesProgressThenTheOffer() {
        // The lifecycle is driven step by step so the screen can be checked after create alone,
        // before start and resume, while the progress bar shows and no error panel or alert has
        // appeared.
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, new Intent());
        StoreActivity activity = controller.create().get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
        assertEquals(View.GONE, visibility(activity, R.id.error));
        assertNull(TestHost.shownAlertTitle());

        // Only after resume and idling are the store content, the offer and its price expected to
        // be visible.
        controller.start().resume().visible();
        TestHost.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.store_content));
        assertEquals(View.VISIBLE, visibility(activity, R.id.sub_options));
        assertEquals("$0.99", text(activity.getWindow().getDecorView(), R.id.sub_price));
    }

    @Test
    public void tappingTheOfferEndsUnpaidAndTheOfferStays() {
        StoreActivity activity = openStore();
        activity.findViewById(R.id.sub_1_btn).performClick();
        TestHost.idle();

        assertEquals(View.VISIBLE, visibility(activity, R.id.sub_options));
        assertEquals(3, UserManager.getInstance().getWatcherLimit(activity));
    }

    @Test
    public void paidSubscriptionCompletesAndLiftsTheLimits() {
        StoreActivity activity = openStore();
        activity.findViewById(R.id.sub_1_btn).performClick();
        TestHost.idle();
        PlayStoreTestHelper.deliverPaidFlow(StoreManager.getInstance(), "mh_sub_intro");
        TestHost.idle();

        assertEquals(View.GONE, visibility(activity, R.id.sub_options));
        assertEquals("CANCEL SUBSCRIPTION", text(activity.getWindow().getDecorView(), R.id.purchase_btn_title));
        assertEquals(10000, UserManager.getInstance().getWatcherLimit(activity));
        assertEquals(10000, UserManager.getInstance().getKeywordLimitPerWatcher(activity));
    }

    @Test
    public void unavailableServiceShowsTheErrorPanelAndReload() {
        // This is set before the activity is built because startConnection reads the flag at the
        // moment it is called and then answers BILLING_UNAVAILABLE.
        BillingClient.setUnavailableForTesting(true);
        StoreActivity activity = openStore();

        assertEquals(View.VISIBLE, visibility(activity, R.id.error));
        assertEquals(activity.getString(R.string.store_error_failed_load), text(activity.getWindow().getDecorView(), R.id.error_message));
        assertEquals(activity.getString(R.string.error), TestHost.shownAlertTitle());
        // The flag is still set, so after the alert's positive button is tapped the error panel
        // must still be visible.
        TestHost.tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.error));
    }
}
