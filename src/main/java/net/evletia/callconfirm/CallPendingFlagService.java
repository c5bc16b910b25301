package net.evletia.callconfirm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Remote pendant service for inter-class 
 * communication <code>(CallReceiver/CallConfirmMainActivity)</code> .
 * @see CallPendingFlagInterface
 * 
 */
public class CallPendingFlagService extends Service{

	/**
	 * Boolean flag used among intent receivers in the same process.
	 */
	boolean flag;
	
	/**
	 * Constructor
	 */
	public CallPendingFlagService(){
		super();
		// false means the next outgoing call is intercepted for confirmation. true lets it through
		// without a dialog.
		flag = false;
	}
	
    /**
     * stub implementation 
     */
	private CallPendingFlagInterface.Stub interface_impl = 
		new CallPendingFlagInterface.Stub(){
		// Called through the binder by both CallReceiver and CallConfirmMainActivity.
		public void setFlag(boolean flag_on) throws RemoteException {
			CallPendingFlagService.this.setFlag(flag_on);
			MyLog.v("CallPendingFlagInterface.Stub", 
					"set flag to " + flag_on );
		}
		public boolean getFlag() throws RemoteException {
			MyLog.v("CallPendingFlagInterface.Stub", 
					"get flag " + CallPendingFlagService.this.getFlag() );
			return CallPendingFlagService.this.getFlag();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		MyLog.v("CallPendingFlagService", "onBind" );
		// Every binding gets the same stub, so all clients share one flag for the life of this
		// service instance.
		return interface_impl;
	}

	/**
	 * set flag_on as it indicates that the call is by user itself.
	 * @param flag_on 
	 */
	private void setFlag(boolean flag_on){
		flag = flag_on;
	}
	
	/**
	 * get the flag value
	 * @return true if the call is originated by user itself
	 */
	private boolean getFlag(){
		return flag;
	}
}
