/*
 * Shows a confirmation dialog for an outgoing call that CallReceiver cancelled and re-sent as
 * ACTION_CALL_AGAIN with a tel: URI. onCreate starts CallPendingFlagService and builds the dialog
 * from the number and a contact lookup. onStart binds to the same service so serviceInterface can
 * change the shared bypass flag. Choosing OK sets the flag to true and re-dials the original URI,
 * so CallReceiver lets that second call through. Cancel or back only finishes the activity, and
 * onDestroy releases the binding.
 */
package net.evletia.callconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Main activity.<br>
 * Triggered by <code>net.evletia.callconfirm.CallReceiver</code> .
 * <code>CallReceiver</code> converts a <code>ACTION_NEW_OUTGOING_CALL</code> 
 * intent to <code>CallConfirmMainActivity.ACTION_CALL_AGAIN</code>
 * intent and send the new intent to this class.
 * Upon receiving the intent,  
 * this class displays a confirm dialog to confirm user's (outgoing) call.
 * 
 * 
 */
public class CallConfirmMainActivity extends Activity implements ServiceConnection{
	public static final String ACTION_CALL_AGAIN =
			"net.evletia.callconfirm.CallConfirmMainActivity.action.CALL_AGAIN";
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it is null until the binding
	 * requested in onStart completes.
	 */
	private CallPendingFlagInterface serviceInterface;
	/**
	 * Keeps onStart from binding a second time when the activity is restarted; it is never reset
	 * to false.
	 */
	private boolean connected = false;

	public void onServiceDisconnected (ComponentName name){
		MyLog.v("ServiceConnection", "disconnect");
		serviceInterface = null;
	}
	
	public void onServiceConnected (ComponentName name, IBinder service){
		MyLog.v("ServiceConnection", "connect");
		// asInterface returns the service's own Stub when it runs in this process, otherwise a
		// Proxy that parcels each call.
		serviceInterface = CallPendingFlagInterface.Stub.asInterface(service);
	}
	
	protected void onStart(){
		super.onStart();
		if( !connected ){
			Intent i = new Intent(this, CallPendingFlagService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(i , this, BIND_AUTO_CREATE);
			connected = true;
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
        // The service is started as well as bound, so it keeps running, and keeps its flag, beyond
        // this activity's binding.
        Intent ii = new Intent(this, CallPendingFlagService.class);
        startService(ii);
        
        Intent intent = this.getIntent();
        
        if ( intent != null ) {
        	String action = intent.getAction();
        	
        	// Only ACTION_CALL_AGAIN intents that carry a URI lead to the dialog; anything else
        	// just shows the main layout.
        	if ( action.equals( ACTION_CALL_AGAIN ) ) {
        		final Uri uri = intent.getData();
        		
        		if ( uri != null ) {
        			// clear the bypass flag
                	try {
						// Failures are only logged, and the dialog is shown either way.
						serviceInterface.setFlag(false);
					} catch (Exception e) {
						MyLog.v("CallConfirmMainActivity", e.toString() );
					}

        			// For tel:123#45, getSchemeSpecificPart gives 123 and 45 is parsed as the
        			// fragment, so the two are rejoined to show 123#45.
        			String number = uri.getSchemeSpecificPart();
        			String number_fragment = uri.getFragment();
        			if(number_fragment != null) {
        				number = number + "#" + number_fragment;
        			}
        			String name_tmp = getResources().getString(R.string.contact_name_unknown);
        			
        			// When a contact matches, lookup fills name and bmp; otherwise the label keeps
        			// the unknown-contact string and the icon keeps its layout image.
        			LookUpNumber lookup = LookUpNumber.newInstance(this);
        			lookup.lookup(number);
        			
              		if(lookup.name  != null) {            			
              			name_tmp = lookup.name;
        			}

          			
        			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        			builder.setTitle(R.string.confirm_dialog_title);

        			// dialog layout setting
        			LayoutInflater inflater = 
        					(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        			View view = inflater.inflate(R.layout.confirm_dialog, null);
        			ImageView iconview = view.findViewById(R.id.iconview); 
        			TextView name_view = view.findViewById(R.id.contact_name); 
        			TextView number_view = view.findViewById(R.id.phone_number);
        			name_view.setText( name_tmp );
        			number_view.setText( number );
        			MyLog.v("NAME", name_tmp );
              		if(lookup.bmp != null) {            			
              			MyLog.v("SETTINGIMAGE", "" );
              			iconview.setImageBitmap(lookup.bmp);
        			}
              		iconview.invalidate();
              		builder.setView(view);
              		
        			// set Listeners
        			builder.setPositiveButton(R.string.button_ok_label, 
        					new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        		        	try {
        						// The flag is set before re-dialing so that CallReceiver, on the
        						// new outgoing-call broadcast, skips the dialog and clears the
        						// flag again.
        						serviceInterface.setFlag(true);
        					} catch (Exception e) {
        						MyLog.v("CallConfirmMainActivity", e.toString() );
        					}

        		        	// uri is the unchanged tel: URI from the incoming intent, so the same
        		        	// number is dialed.
        		        	Intent intent = new Intent(Intent.ACTION_CALL, uri);
        					CallConfirmMainActivity.this.startActivity(intent);
        					CallConfirmMainActivity.this.finish();
        				}
        			});	        			
        			builder.setNegativeButton(R.string.button_cancel_label, 
        					new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// finish activity without calling
        					CallConfirmMainActivity.this.finish();
        				}
        			});
        			// Covers the back key and any other dismissal that is not a button press.
        			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// finish activity without calling
        					CallConfirmMainActivity.this.finish();
						}
        			});
        			
                	builder.show();
        		}

        	}


        }
        
    }
    
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call made in onStart.
		this.unbindService(this);
		MyLog.v("CallConfirmMainActivity#onDestroy", "unbinding the service" );
	}
}
