/*
 * Robolectric tests of the settings screen and of what its options change. setUp opens the
 * launcher activity the way the phone does. One test checks each checkbox's key, default and
 * title. The others tick one option, set the matching condition (keyguard restricted input,
 * Bluetooth on, a number that is not a contact) and place a call to see whether confirmation is
 * skipped.
 */
package net.evletia.callconfirm;

import static net.evletia.callconfirm.phone.Phone.placeCall;
import static net.evletia.callconfirm.phone.Phone.openSettings;
import static net.evletia.callconfirm.phone.Phone.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import net.evletia.callconfirm.phone.ActivityManagerStandIn;
import net.evletia.callconfirm.phone.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private PreferenceActivity settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ActivityManagerStandIn.install(app);
        settings = openSettings(app);
    }

    /** Places the call and tells whether it went through; a held call starts the dialog. */
    private boolean goesThrough(String number) {
        boolean through = placeCall(app, number);
        // Checks that the two signs agree: a call that went through starts no activity, and a held
        // one starts the dialog. The pop also clears the queue for the next call.
        assertEquals(through, shadowOf(app).getNextStartedActivity() == null);
        return through;
    }

    @Test
    public void screenShowsFourCheckboxes() {
        assertTrue(settings instanceof CallConfirmPreferenceActivity);
        // Each row holds a key, its default as text for parseBoolean, and its expected title.
        String[][] boxes = {
            {"checkbox_enabled", "true", app.getString(R.string.pref_checkbox_enabled_title)},
            {"checkbox_disablewhenlocked", "false", app.getString(R.string.pref_checkbox_disablewhenlocked_title)},
            {"checkbox_disablewithbt", "false", app.getString(R.string.pref_checkbox_disablewithbt_title)},
            {"checkbox_disableunknown", "false", app.getString(R.string.pref_checkbox_disableunknown_title)},
        };
        for (String[] box : boxes) {
            CheckBoxPreference pref = (CheckBoxPreference) settings.findPreference(box[0]);
            assertEquals(Boolean.parseBoolean(box[1]), pref.isChecked());
            assertEquals(box[2], pref.getTitle().toString());
        }
        // The "unknown" option sits under a parent group whose title is pref_conditional_title.
        assertEquals(app.getString(R.string.pref_conditional_title),
                settings.findPreference("checkbox_disableunknown").getParent().getTitle().toString());
    }

    @Test
    public void untickingEnabledLetsCallsThrough() {
        // The default is checked, so one tick turns confirmation off.
        tick(settings, "checkbox_enabled");
        assertTrue(goesThrough("0123"));
    }

    @Test
    public void lockedSkipsConfirmation() {
        // Defaults to unchecked, so the tick turns the option on.
        tick(settings, "checkbox_disablewhenlocked");
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setInRestrictedInputMode(true);
        assertTrue(goesThrough("0123"));
        shadowOf(keyguard).setInRestrictedInputMode(false);
        // Once unlocked, the call is held again, so the option skips confirmation only while
        // locked.
        assertFalse(goesThrough("0123"));
    }

    @Test
    public void bluetoothSkipsConfirmation() {
        tick(settings, "checkbox_disablewithbt");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(goesThrough("0123"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(goesThrough("0123"));
    }

    @Test
    public void unknownNumberSkipsConfirmation() {
        // Alice at 0123 is known; 0999 matches no contact, so with the option on it goes through.
        ContactsStandIn.install().add("Alice", "0123", null);
        tick(settings, "checkbox_disableunknown");
        assertTrue(goesThrough("0999"));
        assertFalse(goesThrough("0123"));
    }
}
