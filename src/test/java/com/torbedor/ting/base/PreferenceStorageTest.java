/*
 * Tests two preference stores: the default store, reached through SPHelper, from which the
 * start-up Environment reads the last run's version, and the named TingSetting stores. The default
 * store outlives a single test. So save copies the two keys the start-up uses before each test,
 * and restore puts them back afterwards, removing a key that was absent before.
 */
package com.torbedor.ting.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.ting.base.startup.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences: the default store (SPHelper) that the start-up reads, and the named stores (TingSetting). */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStorageTest {

    private String savedVersion;
    private boolean savedFlag;

    @Before
    public void save() {
        // A null here means the key was absent, and restore then removes it instead of writing a
        // value.
        savedVersion = SPHelper.getInstance().getString("last_run_version", null);
        savedFlag = SPHelper.getInstance().getBoolean("shared_preferences_guide_welcome_8001", false);
    }

    /** The store outlives a test in this process: put back what the next test expects. */
    @After
    public void restore() {
        SPHelper.getInstance().setBoolean("shared_preferences_guide_welcome_8001", savedFlag);
        if (savedVersion == null) {
            SPHelper.getInstance().remove("last_run_version");
        } else {
            SPHelper.getInstance().setString("last_run_version", savedVersion);
        }
    }

    @Test
    public void lastRunVersionIsKeptInTheDefaultStore() {
        SPHelper sp = SPHelper.getInstance();
        sp.remove("last_run_version");
        sp.remove("shared_preferences_guide_welcome_8001");
        // With both keys removed, the program counts as never run, and the last version number is
        // 0.
        assertTrue(Environment.isProductFirstRun());
        assertEquals(0, Environment.getLastRunVersionNumber());

        Environment.markThisVersion();
        assertFalse(Environment.isProductFirstRun());
        assertFalse(Environment.isThisVersionFirstRun());
        assertEquals(816233, Environment.getLastRunVersionNumber());

        // a run of version 8001 left only its guide flag
        sp.remove("last_run_version");
        // With last_run_version gone, a guide flag whose key ends in a version is enough.
        // getLastRunVersion then reads "8001" from the key, and the run no longer counts as a
        // first run.
        sp.setBoolean("shared_preferences_guide_welcome_8001", true);
        assertEquals("8001", Environment.getLastRunVersion());
        assertFalse(Environment.isProductFirstRun());

        sp.setInt("n", 7);
        sp.setLong("l", 1L << 40);
        assertEquals(7, sp.getInt("n", 0));
        assertEquals(1L << 40, sp.getLong("l", 0));
        sp.remove("n");
        // A removed key gives back the caller's default, here -1.
        assertEquals(-1, sp.getInt("n", -1));
    }

    @Test
    public void namedStoresAreSeparateAndKept() {
        TingSetting a = new TingSetting(RuntimeEnvironment.getApplication(), "store_a");
        TingSetting b = new TingSetting(RuntimeEnvironment.getApplication(), "store_b");
        a.setString("folder", "/sdcard/books");
        a.setBoolean("autobuy_900002", true);
        a.setInt("count", 3);
        a.setLong("time", 42L);
        // Each name is its own store: values put into store_a are not seen in store_b.
        assertEquals("", b.getString("folder", ""));
        assertFalse(b.getBoolean("autobuy_900002", false));

        // A new TingSetting with the same name reads the earlier values. The platform's
        // getSharedPreferences("store_a", 0) below holds them too.
        TingSetting again = new TingSetting(RuntimeEnvironment.getApplication(), "store_a");
        assertEquals("/sdcard/books", again.getString("folder", ""));
        assertTrue(again.getBoolean("autobuy_900002", false));
        assertEquals(3, again.getInt("count", 0));
        assertEquals(42L, again.getLong("time", 0));
        assertEquals("/sdcard/books", RuntimeEnvironment.getApplication()
                .getSharedPreferences("store_a", 0).getString("folder", null));
    }
}
