package com.brarono.mediahound;

import android.app.Application;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.managers.StoreManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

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

    /** Runs what the app posted to the main looper. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The static fields of type (or the instance fields of object): emptied, nulled or false. */
    private static void clear(Class<?> type, Object object) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) != (object == null)) {
                continue;
            }
            field.setAccessible(true);
            if (field.get(object) instanceof Collection) {
                ((Collection<?>) field.get(object)).clear();
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(object, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }
}
