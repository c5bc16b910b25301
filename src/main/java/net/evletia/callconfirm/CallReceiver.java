/*
 * Intercepts outgoing-call broadcasts and decides whether the user must confirm the call first. It
 * reads a bypass flag from CallPendingFlagService, which CallConfirmMainActivity sets just before
 * re-dialing a confirmed number. The user's preferences can also force a bypass. Either way the
 * flag is cleared, so a set flag lets through only the next call. When not bypassing, it also
 * cancels the call by nulling the result data and launches the confirm activity with the number as
 * a tel: URI.
 */
package net.evletia.callconfirm;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Broadcast receiver intercepting the outgoing calls.
 * When it receives <b>ACTION_NEW_OUTGOING_CALL</b> broadcasted intent, 
 * it checks whether it needs to display confirm dialog to the user, 
 * and if yes then it kills the intent, 
 * then convert the action to <b>CallConfirmMainActivity.ACTION_CALL_AGAIN</b> and
 * launch <code>net.evletia.callconfirm.CallConfirmMainActivity</code>
 * as a new activity.
 * 
 * @see CallConfirmMainActivity
 * 
 * 
 */
public class CallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent in) {
		String action = in.getAction();
		MyLog.v("CallReceiver", "action:" + action );

    	// peekService does not start the service; when it yields no binder, iface is null, the
    	// flag counts as false, and only the preferences can bypass.
    	IBinder ibinder = this.peekService(context, new Intent(context, CallPendingFlagService.class));
    	CallPendingFlagInterface iface 
    		= CallPendingFlagInterface.Stub.asInterface(ibinder);
    	
        boolean bypass = false;
		if( iface != null ){
    		try {
				bypass = iface.getFlag();
			} catch (Exception e) {
				MyLog.e("CallReceiver", e.toString() );
			}
		}

    	Bundle bundle = in.getExtras();
        String num = null;
        if ( bundle != null ) {
            num  = bundle.getString(
            		Intent.EXTRA_PHONE_NUMBER);
            MyLog.v("CallReceiver", "num: " + num );
            
        } 
        // Either source can set bypass; the preferences can force it to true but never back to
        // false.
        if( !checkIfHookableByPreference(context, num) )
        	bypass = true;
        
		MyLog.v("CallReceiver", "BYPASS? " + bypass);
		
		if( bypass ) {
	    	if( iface != null ){
	    		try {
	    			MyLog.e("CallReceiver", "[BYPASS]setting flag off.. "  );
					iface.setFlag(false);
				} catch (Exception e) {
					MyLog.e("CallReceiver", e.toString() );
				}
			}
		} else {
	    	if( iface != null ){
	    		try {
	    			MyLog.e("CallReceiver", "[CONFIRM]setting flag off.. "  );
					iface.setFlag(false);
				} catch (Exception e) {
					MyLog.e("CallReceiver", e.toString() );
				}
			}

			// A null result data on the outgoing-call broadcast stops the call from being placed.
			setResultData(null);
	        // When the extras hold no number, the call is still cancelled but no dialog is
	        // launched.
	        if( num != null ) {
	        	// start confirm activity
	            Intent confirm = new Intent( 
	            		context, CallConfirmMainActivity.class);
	            // sublaunch call confirm activity for implicit intent use
	            confirm.setAction(CallConfirmMainActivity.ACTION_CALL_AGAIN);
	            confirm.addCategory(Intent.CATEGORY_DEFAULT);
	            confirm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            // A number such as 123#45 becomes tel:123#45, which CallConfirmMainActivity splits
	            // into part and fragment and joins again.
	            confirm.setData(Uri.parse("tel:" + num));
	            
	            // The confirm intent is wrapped in a PendingIntent with request code 0 and sent
	            // immediately; failures are logged.
	            PendingIntent pi = PendingIntent.getActivity(context, 0, confirm, Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					pi.send();
				} catch (Exception e) {
					MyLog.e("CallReceiver", e.toString());
				}
	            
	        } 
	        MyLog.v("CallReceiver", "end"  );
		}
	}
	
	/**
	 * Checks whether one of the recent tasks was started from a
	 * blacklisted package.
	 * @param context Android context
	 * @return true if a recent task's original activity belongs to
	 * 	one of the blacklisted packages.
	 */
	private boolean isBlacklistActivityExists(Context context){
		final String[] blacklists = {	// blacklisted activity
			"com.google.android.apps.googlevoice",
			"com.android.phone",
		};

		ActivityManager am = 
			(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	
		// Examines at most 20 recent tasks and returns true at the first whose origActivity
		// package is in the list; tasks without an origActivity are skipped.
		List<ActivityManager.RecentTaskInfo> rl =
			am.getRecentTasks(20, 0);
		for( ActivityManager.RecentTaskInfo ri : rl ){
			MyLog.v("isBlacklistActivityExists", ri.baseIntent.getAction()  );
			if( ri.baseIntent.getComponent() != null ){
				MyLog.v("isBlacklistActivityExists", "compo: " + ri.baseIntent.getComponent()  );
			}
			if ( ri.origActivity != null ) {
				String package_name = ri.origActivity.getPackageName();
				MyLog.v("isBlacklistActivityExists", "orig: " + package_name  );
				for( String pack : blacklists ){
					if( pack.equals(package_name) ){
						MyLog.v("isBlacklistActivityExists", "blacklisted."  );
						return true;
					}
				}
			}
		}
		MyLog.v("isBlacklistActivityExists", "not blacklisted."  );
		return false;
	}
	
	/**
	 * Returns false, meaning the call should go through unconfirmed, at the first rule that
	 * applies, tested in order: feature disabled, device locked, Bluetooth on, number not in
	 * contacts. With no saved preferences, enabled defaults to true and the rest to false, so the
	 * result is true.
	 */
	private boolean checkIfHookableByPreference( Context context, String number ){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
      
        boolean enabled = pref.getBoolean( 
        		"checkbox_enabled",
        		true);
        if  (enabled == false)
        	return false;
        
        boolean disable_on_lock 
        	= pref.getBoolean( 
        		"checkbox_disablewhenlocked",
        		false);
        if( disable_on_lock ){
            KeyguardManager km =(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // If no KeyguardManager is available, the locked rule is skipped.
            if( km != null ){
            	boolean locked = km.inKeyguardRestrictedInputMode();
    			MyLog.v("checkIfHookableByPreference", "locked=" + locked  );
    			if( locked == true )
    				return false;
            } else {
    			MyLog.v("checkIfHookableByPreference", "KeyguardManager null" );
            }
        }

        boolean disable_with_bt 
        	= pref.getBoolean( 
        		"checkbox_disablewithbt",
        		false);
        if( disable_with_bt ) {
        	// Below API level 5 the base checker always reports off, so this rule never bypasses
        	// there.
        	BluetoothChecker btc = BluetoothChecker.newInstance();
        	boolean bt_enabled = btc.isBluetoothOn();
			
			MyLog.v("checkIfHookableByPreference", "BT=" + bt_enabled );
        	if( bt_enabled ) {
        		return false;
        	} 
        }
        
        boolean disable_unknown 
        	= pref.getBoolean( 
        		"checkbox_disableunknown",
        		false);
        // The unknown-number rule is applied only when a number was supplied.
        if( disable_unknown && number != null ) {
        	LookUpNumber lookup = LookUpNumber.newInstance(context);
        	// Any contact match counts as known, whether or not it has a name or photo.
        	boolean found = lookup.lookup(number);
        	MyLog.v("checkIfHookableByPreference", "disable on unknown number mode. found? = " + found);
        	if( !found )
        		return false;
        }
    	return true;
	}
}
