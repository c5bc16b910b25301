/*
 * Plays the phone for the tests and for run(), which reads system properties, sets up contacts,
 * lock and Bluetooth, ticks settings and prints each call, dialog and press. placeCall sends
 * NEW_OUTGOING_CALL as an ordered broadcast whose result data starts as the number. It counts the
 * call as through when that data is still non-null at the end. The phone likewise treats cleared
 * data as a cancelled call, but its final receiver then dials, while this one only records the
 * data. A null number starts with null data here, so it always counts as held.
 */
package net.evletia.callconfirm.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.evletia.callconfirm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the phone for one run of the app and prints what happens. Its helpers are the
 * phone's side of a call, which the tests use too.
 * mvn -q test -Dtest=Phone -Dcontacts=Name:number[:photo.png],... -Dtick=key,... -Dlocked=true
 *     -Dbluetooth=on -Dnumber=number,... -Dpress=ok|cancel|back
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManagerStandIn.install(app);
        ContactsStandIn contacts = ContactsStandIn.install();
        for (String contact : list("contacts")) {
            String[] f = contact.split(":");
            contacts.add(f[0], f[1], f.length > 2 ? Files.readAllBytes(Paths.get(f[2])) : null);
        }
        shadowOf(app.getSystemService(KeyguardManager.class))
                .setInRestrictedInputMode(Boolean.getBoolean("locked"));
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setEnabled("on".equals(System.getProperty("bluetooth")));

        PreferenceActivity settings = openSettings(app);
        for (String key : list("tick")) {
            tick(settings, key);
        }
        ListAdapter items = settings.getListView().getAdapter();
        StringBuilder shown = new StringBuilder("settings:");
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof CheckBoxPreference box) {
                shown.append(box.isChecked() ? " [x] " : " [ ] ").append(box.getTitle());
            }
        }
        System.out.println(shown);

        for (String number : list("number")) {
            boolean through = placeCall(app, number);
            System.out.println("call " + number + ": " + (through ? "went through" : "held"));
            Intent confirm = shadowOf(app).getNextStartedActivity();
            if (confirm == null) {
                continue;
            }
            ActivityController<? extends Activity> controller = start(confirm);
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | "
                    + ((TextView) dialog.findViewById(R.id.contact_name)).getText() + " | "
                    + ((TextView) dialog.findViewById(R.id.phone_number)).getText() + " | "
                    + (showsPhoto(dialog) ? "contact's photo" : "no photo"));
            String press = System.getProperty("press", "ok");
            if (press.equals("back")) {
                dialog.onBackPressed();
            } else {
                dialog.getButton(press.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                        : AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            idle();
            Activity activity = controller.get();
            System.out.println("pressed " + press + ": "
                    + (activity.isFinishing() ? "finished" : "still open"));
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            }
            Intent dialed = shadowOf(app).getNextStartedActivity();
            if (dialed == null) {
                System.out.println("dialed nothing");
            } else {
                System.out.println("dialed " + dialed.getAction() + " " + dialed.getData());
                String again = Uri.decode(dialed.getData().toString().substring("tel:".length()));
                System.out.println("call " + again + ": "
                        + (placeCall(app, again) ? "went through" : "held"));
            }
        }
    }

    /** Opens the app's launcher entry, its settings screen, as the phone's launcher does. */
    public static PreferenceActivity openSettings(Context context) throws Exception {
        Intent launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        return (PreferenceActivity) start(launcher).get();
    }

    /** Tells whether the confirm dialog shows a photo rather than its placeholder icon. */
    public static boolean showsPhoto(AlertDialog dialog) {
        ImageView photo = dialog.findViewById(R.id.iconview);
        return !photo.getDrawable().getConstantState()
                .equals(dialog.getContext().getDrawable(R.drawable.icon).getConstantState());
    }

    /** Starts the activity that the intent names, as the phone does. */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /**
     * Places an outgoing call as the phone does, an ordered NEW_OUTGOING_CALL broadcast with the
     * number, and tells whether it went through (its result data was not cleared).
     */
    public static boolean placeCall(Context context, String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        String[] result = new String[1];
        context.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent in) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        idle();
        return result[0] != null;
    }

    /** Ticks the settings screen's item with this key, as a user's tap does. */
    public static void tick(PreferenceActivity settings, String key) {
        idle();
        ListAdapter items = settings.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
