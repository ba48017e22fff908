/*
 * Tests StringSetting, LongSetting and BooleanSetting on a PreferenceStore named "test", on their
 * own and next to direct writes through the store's editor.
 */
package co.ralverio.android.sdk.library.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import co.ralverio.android.sdk.library.prefs.settings.BooleanSetting;
import co.ralverio.android.sdk.library.prefs.settings.LongSetting;
import co.ralverio.android.sdk.library.prefs.settings.StringSetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings read and write through a PreferenceStore (a plain Application hosts it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {
    /**
     * One store per test instance, shared by the settings and by the direct editor writes in each
     * test.
     */
    private final PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication(), "test");

    @Test
    public void stringSettingKeepsAValueAndNullRestoresTheDefault() {
        StringSetting setting = new StringSetting(store, "name", "fallback");
        assertEquals("fallback", setting.get());
        setting.set("stored");
        // A second setting with another default reads "stored", so the value lives in the store,
        // not in the setting object.
        assertEquals("stored", new StringSetting(store, "name", "other").get());
        // Setting null brings back the setting's default instead of storing null.
        setting.set(null);
        assertEquals("fallback", setting.get());
    }

    @Test
    public void stringReadOfAnotherTypeGivesTheFallback() {
        // A long stored under the key makes StringSetting return its fallback rather than fail.
        store.getEditor().putLong("name", 5L).commit();
        assertEquals("fallback", new StringSetting(store, "name", "fallback").get());
        // A missing key with a null default reads as null.
        assertNull(new StringSetting(store, "missing", null).get());
    }

    @Test
    public void longAndBooleanSettingsReadWhatIsStored() {
        LongSetting count = new LongSetting(store, "count");
        // Before any write, a LongSetting without a default reads 0.
        assertEquals(0L, count.get());
        count.set(42L);
        assertEquals(42L, new LongSetting(store, "count").get());

        BooleanSetting flag = new BooleanSetting(store, "flag");
        assertFalse(flag.get());
        // The flag object created earlier sees this direct write, so get reads the store on every
        // call.
        store.getEditor().putBoolean("flag", true).commit();
        assertTrue(flag.get());
    }
}
