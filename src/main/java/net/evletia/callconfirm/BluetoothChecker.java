package net.evletia.callconfirm;

import android.os.Build;

/**
 * Dummy Bluetooth Checker class for SDK < 5
 * 
 *
 */
public class BluetoothChecker {
	/**
	 * The base version always reports Bluetooth off, so the Bluetooth preference never skips
	 * confirmation here.
	 */
	public boolean isBluetoothOn() {
		return false;
	}

	/**
	 * 
	 * @return new instance of BluetoothChecker or its subclass based on 
	 * 			the version of SDK installed.
	 */
	public static BluetoothChecker newInstance() {
		BluetoothChecker ret;

		// BluetoothAdapter exists from SDK 5; only that branch creates the subclass that uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			MyLog.v("newInstance", "Version >= 5. using Bluetooth" );
			ret = new BluetoothCheckerEclair();
		} else {
			MyLog.v("newInstance", "Version < 5. using Bluetooth dummy" );
			ret = new BluetoothChecker();		// dummy
		}

		return ret;
	}
}
