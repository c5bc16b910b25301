/*
 * Reports whether the device's default Bluetooth adapter is enabled, replacing the base checker's
 * constant false on API level 5 and above.
 */
package net.evletia.callconfirm;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth Checker for SDK >= 5
 * 
 *
 */
public class BluetoothCheckerEclair extends BluetoothChecker {

	@Override
	public boolean isBluetoothOn() {
        BluetoothAdapter bt_adapter = BluetoothAdapter.getDefaultAdapter();
        
        // A null default adapter means the device has no Bluetooth, which counts as off.
        if (bt_adapter != null) {
        	boolean bt_enabled = bt_adapter.isEnabled();

			MyLog.v("isBluetoothOn", "BT=" + bt_enabled  );
        	if ( bt_enabled ) {
        		return true;
        	} 
        } else {
			MyLog.v("isBluetoothOn", "no BT device"  );
        }
        return false;
	}
}
