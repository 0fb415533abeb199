/*
 * Exercises the preferences singleton: typed setters and getters by resource id or by key string,
 * isDefined, listing and clearing, the work mode derived from the auto-find flag, and a separate
 * file opened through with.
 */
package com.ixtator.connectvty.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.ixtator.connectvty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void typedValuesByKeyAndResourceIdThenClear() {
        PreferencesManager p = PreferencesManager.getUnicaInstancia();
        // Values written by resource id are read back below by the plain key, so each resource
        // string must equal its key name.
        p.setString(R.string.pref_key_url, "http://tv");
        p.setInteger("pref_key_max_exposure", 3);
        p.setBoolean(R.string.pref_key_auto_find_tv, false);
        p.setFloat(R.string.pref_key_min_exposure, 1.5f);
        p.setLong("l", 7L);
        assertEquals("http://tv", p.getString("pref_key_url", null));
        assertEquals(3, p.getInteger(R.string.pref_key_max_exposure, 0));
        assertFalse(p.getBoolean("pref_key_auto_find_tv", true));
        assertEquals(1.5f, p.getFloat("pref_key_min_exposure", 0f), 0f);
        assertEquals(7L, p.getLong("l", 0L));
        assertTrue(p.isDefined(R.string.pref_key_url));
        assertFalse(p.isDefined("x"));
        // Exactly the five keys written above, so the store starts empty in each test.
        assertEquals(5, p.getAllPreferences().size());
        p.clearPreferences();
        assertTrue(p.getAllPreferences().isEmpty());
    }

    @Test
    public void workModeDefaultsToFindTvAndWritesTheKey() {
        PreferencesManager p = PreferencesManager.getUnicaInstancia();
        // With no flag stored, getWorkMode answers FIND_TV_LOCAL_MODE and also writes true under
        // the auto-find key, which the next line checks.
        assertEquals(Constants.WorkMode.FIND_TV_LOCAL_MODE, p.getWorkMode());
        assertTrue(p.getBoolean(R.string.pref_key_auto_find_tv, false));
        p.setBoolean(R.string.pref_key_auto_find_tv, false);
        // Once the flag is false, the mode becomes MANUAL_CROP_MODE.
        assertEquals(Constants.WorkMode.MANUAL_CROP_MODE, p.getWorkMode());
    }

    @Test
    public void withWritesItsOwnFile() {
        Context c = RuntimeEnvironment.getApplication();
        // A second with call on the same name reads what the first one wrote, while the default
        // instance does not see the key.
        PreferencesManager.with(c, "other", Context.MODE_PRIVATE).setString("k", "v");
        assertEquals("v", PreferencesManager.with(c, "other", Context.MODE_PRIVATE).getString("k", null));
        assertFalse(PreferencesManager.getUnicaInstancia().isDefined("k"));
    }
}
