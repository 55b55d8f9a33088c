package com.brarono.mediahound;

import android.app.Application;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.model.Watcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before the app runs, which Robolectric skips: a device id, and FirebaseApp
 * initialized from the app's own resources as FirebaseInitProvider does. It also clears the
 * process-wide state that one test would otherwise hand to the next.
 */
public final class TestHost {

    public static final String DEVICE_ID = "device-1";

    private TestHost() {
    }

    public static Application start() throws Exception {
        for (Class<?> type : new Class<?>[]{DBHelper.class, FirebaseAuth.class, FirebaseDatabase.class, BillingClient.class}) {
            clear(type, null);
        }
        clear(StoreManager.class, StoreManager.getInstance());

        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        return app;
    }

    /** Stores a watcher as the app's database holds it; searchTerms is its comma list. */
    public static Watcher storeWatcher(String id, String subreddit, String searchTerms) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "subreddit", "searchterms"});
        cursor.addRow(new Object[]{id, subreddit, searchTerms});
        cursor.moveToFirst();
        Watcher watcher = new Watcher(cursor);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertWatcher(watcher);
        return watcher;
    }

    /** Runs what the app posted to the main looper. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The text of the TextView with this id below view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The title of the AlertDialog shown last, or null when none shows. */
    public static String shownAlertTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString() : null;
    }

    /** Taps a button of the AlertDialog shown last. */
    public static void tapAlertButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The static fields of type (or the instance fields of object): closed, emptied, nulled or false. */
    private static void clear(Class<?> type, Object object) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) != (object == null)) {
                continue;
            }
            field.setAccessible(true);
            if (field.get(object) instanceof AutoCloseable) {
                ((AutoCloseable) field.get(object)).close();
            }
            if (field.get(object) instanceof Collection) {
                ((Collection<?>) field.get(object)).clear();
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(object, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }
}
