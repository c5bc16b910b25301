package net.evletia.callconfirm.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import net.evletia.callconfirm.CallPendingFlagService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Stand-in for the activity manager's part in CallPendingFlagService, which Robolectric lacks:
 * one real service whose binder bindService hands to the activity, and which
 * BroadcastReceiver.peekService returns once the app has started the service (null before).
 */
@Implements(BroadcastReceiver.class)
public class ActivityManagerStandIn extends ShadowBroadcastReceiver {
    private static ComponentName component;
    private static IBinder binder;

    /** Creates the service and hands its binder to bindService. */
    public static void install(Application app) {
        component = new ComponentName(app, CallPendingFlagService.class);
        binder = Robolectric.setupService(CallPendingFlagService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
    }

    @Implementation
    protected IBinder peekService(Context myContext, Intent service) {
        if (component == null || !component.equals(service.getComponent())) {
            return null;
        }
        Application app = (Application) myContext.getApplicationContext();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (component.equals(started.getComponent())) {
                return binder;
            }
        }
        return null;
    }

    @Resetter
    public static void reset() {
        component = null;
        binder = null;
    }
}
