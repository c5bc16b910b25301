/*
 * Base for looking a phone number up in the contacts. lookup returns whether a contact matched and
 * leaves that contact's name and photo in the public fields. newInstance picks the
 * ContactsContract version on API level 5 and above and the older Contacts provider version below
 * it.
 */
package net.evletia.callconfirm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public abstract class LookUpNumber {
	/**
	 * Stays null when nothing matched or the match had no name, so callers test it for null.
	 */
	public String name;
	protected Context context;
	public  Bitmap bmp;
	
	public LookUpNumber(Context context) {
		super();
		this.context = context;
	}

	public abstract boolean lookup(String number);
	
	/**
	 * 
	 * @return new instance of LookUpNumber or its subclass based on 
	 * 			the version of SDK installed.
	 */
	public static LookUpNumber newInstance(Context context) {
		LookUpNumber ret;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			MyLog.v("CallConfirmMainActivity", "Version >= 5. using ContactsContract" );
			ret = new LookUpNumberEclair(context);
		} else {
			MyLog.v("CallConfirmMainActivity", "Version < 5. using Contacts" );
			ret = new LookUpNumberDonut(context);
		}

		return ret;
	}
}
