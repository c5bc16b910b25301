package net.evletia.callconfirm;

import static net.evletia.callconfirm.phone.Phone.idle;
import static net.evletia.callconfirm.phone.Phone.placeCall;
import static net.evletia.callconfirm.phone.Phone.showsPhoto;
import static net.evletia.callconfirm.phone.Phone.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

import net.evletia.callconfirm.phone.ActivityManagerStandIn;
import net.evletia.callconfirm.phone.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CallConfirmTest {
    private Application app;
    private ContactsStandIn contacts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Hands the service's binder to the app's bindService calls, so the confirm activity and
        // the receiver share one flag.
        ActivityManagerStandIn.install(app);
        // A new, empty provider for each test; tests add the contacts they need to it.
        contacts = ContactsStandIn.install();
    }

    /** Places the call, which must be held, and opens the confirm dialog the app starts. */
    private Activity confirm(String number) throws Exception {
        // False means the result data was cleared, that is, the call was held.
        assertFalse(placeCall(app, number));
        // getNextStartedActivity pops the intent the app started, so a later call of it sees only
        // newer starts.
        Activity activity = start(shadowOf(app).getNextStartedActivity()).get();
        // Runs the posted main-looper work so that the dialog is showing before the test reads it.
        idle();
        return activity;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean flag() throws RemoteException {
        IBinder binder = new CallReceiver().peekService(app, new Intent(app, CallPendingFlagService.class));
        return CallPendingFlagInterface.Stub.asInterface(binder).getFlag();
    }

    @Test
    public void outgoingCallIsHeldForConfirmation() {
        assertFalse(placeCall(app, "0123"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallConfirmMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CallConfirmMainActivity.ACTION_CALL_AGAIN, started.getAction());
        assertEquals(Uri.parse("tel:0123"), started.getData());

        // A null number starts the broadcast with null result data, so it counts as held and the
        // app starts nothing.
        assertFalse(placeCall(app, null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialogShowsContactNameNumberAndPhoto() throws Exception {
        // The app's own icon file serves as the photo; the path is relative to the working
        // directory. The decoded photo is a new drawable, so showsPhoto still tells it from the
        // placeholder icon.
        contacts.add("Alice", "0123", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        confirm("0123");
        assertEquals(app.getString(R.string.confirm_dialog_title), shadowOf(dialog()).getTitle());
        assertEquals("Alice", ((TextView) dialog().findViewById(R.id.contact_name)).getText().toString());
        assertEquals("0123", ((TextView) dialog().findViewById(R.id.phone_number)).getText().toString());
        assertTrue(showsPhoto(dialog()));

        // Not among the contacts, so the dialog shows the unknown-name text, the raw number and no
        // photo.
        confirm("*123#456");
        assertEquals(app.getString(R.string.contact_name_unknown),
                ((TextView) dialog().findViewById(R.id.contact_name)).getText().toString());
        assertEquals("*123#456", ((TextView) dialog().findViewById(R.id.phone_number)).getText().toString());
        assertFalse(showsPhoto(dialog()));
        // One look-up per confirm() call, and both cursors must have been closed by the app.
        assertTrue(contacts.lookups.size() == 2 && contacts.lookups.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void okDialsAndLetsThatCallThroughOnce() throws Exception {
        Activity activity = confirm("0123");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK sets the flag before it dials, finishes the activity and starts ACTION_CALL for the
        // same tel: URI.
        assertTrue(flag());
        assertTrue(activity.isFinishing());
        Intent dialed = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dialed.getAction());
        assertEquals(Uri.parse("tel:0123"), dialed.getData());

        // The redial goes through without a new dialog and clears the flag. The next call of the
        // same number is held again, so one OK lets exactly one call through.
        assertTrue(placeCall(app, "0123"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(flag());
        assertFalse(placeCall(app, "0123"));
    }

    @Test
    public void cancelAndBackFinishWithoutCalling() throws Exception {
        Activity activity = confirm("0123");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity = confirm("0123");
        // Back must behave as Cancel: it finishes, dials nothing and leaves the flag false.
        dialog().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(flag());
    }

    @Test
    public void binderCarriesFlagThroughTransact() throws RemoteException {
        // onBind returns the local stub itself.
        IBinder service = new CallPendingFlagService().onBind(null);
        // A plain Binder has no attached interface, so asInterface returns the generated proxy.
        // setFlag and getFlag then travel as Parcels through transact into the stub.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        CallPendingFlagInterface proxy = CallPendingFlagInterface.Stub.asInterface(remote);
        assertNotSame(service, proxy);
        proxy.setFlag(true);
        assertTrue(proxy.getFlag());
        proxy.setFlag(false);
        assertFalse(proxy.getFlag());
    }
}
