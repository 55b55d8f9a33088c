/*
 * Shows the premium store screen and keeps it in step with the StoreManager singleton's billing
 * state. onCreate registers the activity as StoreManager's listener and either starts billing
 * setup behind a progress bar or draws the screen at once if the store is already loaded. Every
 * listener callback re-runs configureView, which reads the current state and picks one of four
 * layouts: premium owned, active subscription, subscription offer, or load error. showView keeps
 * at most one of the progress, error and content panes visible, and onDestroy unregisters the
 * listener registered in onCreate.
 */
package com.brarono.mediahound.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brarono.mediahound.R;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.utils.Constants;
import com.brarono.mediahound.utils.StoreEventListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreActivity extends AppCompatActivity implements StoreEventListener {

    /**
     * Top-level panes switched by showView; only one is visible at a time.
     */
    private LinearLayout mErrorLL, mContent;
    private TextView mErrorTitleTV, mErrorMessageTV;
    private ProgressBar mProgress;
    private String source;
    /**
     * Serves as a status label when premium is owned and as the cancel button when subscribed; it
     * is hidden while subscription options are offered.
     */
    private TextView purchaseBTNTitle;
    private View subOptions;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation through ViewPump so its inflation interceptors apply to this
        // screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // set up action bar with up navigation
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so up navigation is
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set acty properties
        setTitle(R.string.store_get_premium);

        // Get data from intent
        Intent intent = getIntent();
        source = intent.getStringExtra("source");

        // Get views
        mContent = findViewById(R.id.store_content);
        mErrorLL = findViewById(R.id.error);
        mErrorTitleTV = findViewById(R.id.error_title);
        mErrorMessageTV = findViewById(R.id.error_message);
        mProgress = findViewById(R.id.progressBar);
        purchaseBTNTitle = findViewById(R.id.purchase_btn_title);
        subOptions = findViewById(R.id.sub_options);

        // Registered before billing setup starts so the setup's completion callback can reach this
        // activity.
        StoreManager.getInstance().setListener(this);
        // If billing is still loading, the progress pane stays up until storeBillingInitialized
        // redraws the screen.
        if(!StoreManager.getInstance().isStoreLoaded()){
            showView(mProgress);
            StoreManager.getInstance().setupBillingProcessor(this);
        }
        else {
            configureView();
        }
    }

    @Override
    public void onDestroy() {
        // Paired with setListener in onCreate so StoreManager stops calling back into this
        // activity once it is destroyed.
        StoreManager.getInstance().removeListener();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // take action and super call or return true when you handle the event
            // the return prevents further handling of the event
            case android.R.id.home:
                // Up navigation just closes this screen and returns to whichever screen launched
                // it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void storeBillingInitialized() {
        // All three callbacks redraw from StoreManager's current state rather than from their
        // arguments.
        configureView();
    }

    @Override
    public void storePurchaseComplete(Purchase purchase) {
        configureView();
    }

    @Override
    public void storePurchaseError(int responseCode) {
        // The response code is ignored; configureView shows the error pane only if the store is
        // not loaded or items are missing.
        configureView();
    }

    /**
     * Branch order matters: owning premium is checked before an active subscription, so a user
     * with both sees only the premium message.
     */
    private void configureView() {
        if(StoreManager.getInstance().isStoreLoaded()) {
            showView(mContent);

            if(StoreManager.getInstance().hasPremiumOnly(this)) {
                subOptions.setVisibility(View.GONE);
                purchaseBTNTitle.setVisibility(View.VISIBLE);
                purchaseBTNTitle.setText(getResources().getString(R.string.store_have_premium));
            } else if (StoreManager.getInstance().isSubscribed()){
                subOptions.setVisibility(View.GONE);
                purchaseBTNTitle.setVisibility(View.VISIBLE);
                // The label is turned into an orange button, because subscriptions can't be
                // cancelled in-app and the user is sent to the store listing instead.
                purchaseBTNTitle.setText("CANCEL SUBSCRIPTION");
                purchaseBTNTitle.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_orange));
                purchaseBTNTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
                        builder.setMessage("Subscription cancellation can be done from the Google Play Store App. This will cancel auto-renewal but you will still have access to the subscription features for the duration paid for.");
                        builder.setNegativeButton("Play Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        });
                        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nothing
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                // Offer state shows the subscription rows and hides the title button.
                subOptions.setVisibility(View.VISIBLE);
                purchaseBTNTitle.setVisibility(View.GONE);

                // Only this first subscription row is filled in.
                View button1 = findViewById(R.id.sub_1_btn);

                purchaseBTNTitle.setText(getResources().getString(R.string.store_go_premium));

                // Make list of prices and then sort them
                List<SkuDetails> items = StoreManager.getInstance().getAllAvailableSubscriptionItems();
                // A null list, or fewer items than the configured subscription SKUs, is treated as
                // a failed store load.
                if(items != null && items.size() >= Constants.SKUS_SUBSCRIPTIONS.length) {
                    Collections.sort(items, new Comparator<SkuDetails>() {
                        @Override
                        public int compare(SkuDetails obj1, SkuDetails obj2) {
                            // Sorts cheapest first by price in micros, so items priced at 4990000
                            // and 990000 end up with 990000 at index 0.
                            return Double.compare(obj1.getPriceAmountMicros(), obj2.getPriceAmountMicros());
                        }
                    });
                    // Only the cheapest item is bound to the row, so its SKU is the one purchased
                    // when the row is tapped.
                    configPremiumLabel(items.get(0), items.get(0).getPriceAmountMicros(), 0, button1);
                } else {
                    // Shows both the retry dialog and the error pane, so the message stays on
                    // screen after the dialog is cancelled.
                    showStoreLoadFailedAlert();
                    showView(mErrorLL);
                    mErrorTitleTV.setText(getString(R.string.error));
                    mErrorMessageTV.setText(getString(R.string.store_error_failed_load));
                }
            }

        } else {
            showStoreLoadFailedAlert();
            showView(mErrorLL);
            mErrorTitleTV.setText(getString(R.string.error));
            mErrorMessageTV.setText(getString(R.string.store_error_failed_load));
        }
    }

    /**
     * Hides all three panes first; passing null leaves all of them hidden.
     */
    private void showView(View view) {
        mProgress.setVisibility(View.GONE);
        mErrorLL.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        if(view != null) view.setVisibility(View.VISIBLE);
    }

    /**
     * Offers Cancel and Reload; Reload re-runs configureView against StoreManager's current state.
     */
    public void showStoreLoadFailedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        // Placeholder so the dialog creates a positive button; its real handler is attached after
        // show().
        builder.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing - we will override this below
            }
        });

        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.store_error_failed_load));

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns a button only after show(), and a listener set directly on it replaces
        // the builder's auto-dismiss handling.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload and re-configure
                configureView();

                dialog.dismiss();
            }
        });
    }

    /**
     * Fills the row's title, price and discount views from the SKU and makes a tap start that
     * SKU's subscription purchase through StoreManager.
     */
    private void configPremiumLabel(final SkuDetails details, double price, int discount, View button1) {
        TextView titleTV = button1.findViewById(R.id.sub_title);
        TextView priceTV = button1.findViewById(R.id.sub_price);
        TextView descriptionTV = button1.findViewById(R.id.sub_description);
        TextView discountTV = button1.findViewById(R.id.sub_discount);

        titleTV.setText("One Month Subscription");
        descriptionTV.setVisibility(View.GONE);
        // getPrice returns the store's already formatted price text, including the currency.
        priceTV.setText(details.getPrice());
        discountTV.setText("");

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreManager.getInstance().makeSubscription(details.getSku(), StoreActivity.this);
            }
        });
    }
}
