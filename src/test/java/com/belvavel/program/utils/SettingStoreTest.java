/*
 * Tests that SettingStore keeps the consent state across destroy and init, and that it recovers
 * when its database file cannot be opened. Its two static helpers are shared with
 * LaunchActivityTest: one clears the process-wide database helper by reflection, and the other
 * writes an accepted state and reads it back.
 */
package com.belvavel.program.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingStoreTest {
    private final SettingStore store = SettingStore.getInstance();
    private Activity activity;

    /**
     * The database helper is made once a process, with the first context; each test has a new
     * application, and so a new data folder.
     */
    public static void forgetDatabaseSupplier() throws Exception {
        // Reflection on the nested class's static field: renaming either one fails only at run
        // time, with an exception, and not at compile time.
        Field instance = Class.forName(SettingStore.class.getName() + "$DatabaseSupplier")
                .getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
    }

    /** Saves an accepted state, then reads it back from the database after destroy and init. */
    public static SCAcceptStat saveAndReload(Activity activity) {
        SettingStore store = SettingStore.getInstance();
        store.init(activity);
        SCAcceptStat state = new SCAcceptStat();
        state.setAccepted(true);
        store.saveSCAcceptState(state);
        store.destroy();
        store.init(activity);
        try {
            return store.getSCAcceptState();
        } finally {
            store.destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        forgetDatabaseSupplier();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void savedStateSurvivesDestroyAndInit() {
        store.init(activity);
        // A new database holds no state, so the result is null rather than a default object.
        assertNull(store.getSCAcceptState());
        store.destroy();
        assertTrue(saveAndReload(activity).isAccepted());
    }

    @Test
    public void databaseThatFailsToOpenIsDeletedAndMadeAnew() {
        File file = activity.getDatabasePath("main.v1.db");
        // mkdirs returns true only if it made the folder, so nothing existed there before; a
        // folder at the database path makes opening fail, and the store must replace it with a
        // real file.
        assertTrue(file.mkdirs());
        assertTrue(saveAndReload(activity).isAccepted());
        assertTrue(file.isFile());
    }
}
