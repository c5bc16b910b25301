/*
 * Looks a number up through ContactsContract.PhoneLookup and, on the first matching row, records
 * the display name and the contact's photo decoded into a Bitmap.
 */
package net.evletia.callconfirm;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

public class LookUpNumberEclair extends LookUpNumber {

	public LookUpNumberEclair(Context context) {
		super(context);
	}

	@Override
	public boolean lookup 
	(String number
			){
		boolean result = false;
		
	    Cursor c = context.getContentResolver().query(
	    		Uri.withAppendedPath
	    		(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
	    				Uri.encode(number)), 
	    				null, null, null, null); 
	    if(c.moveToFirst()){
			// In PhoneLookup rows, _id is the contact id, which
			// ContactsContract.Contacts.CONTENT_URI needs to locate the photo.
			int idx_person = c.getColumnIndex("_id");
			int idx_name = c.getColumnIndex("display_name");
		

	        if (MyLog.debug) {
	        	for(int i=0; i<c.getColumnCount(); i++){
	        		Log.v( "**" + c.getColumnName(i),  c.getString(i) + "");
	        	}
	        }

			
			String tmp_name = c.getString(idx_name);
			if( tmp_name != null ){
				name = tmp_name;
			}
			// Any failure while building the URI or reading the photo is logged and leaves bmp
			// unchanged, without affecting the result.
			try {
				Uri contact_uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getInt(idx_person));
				InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
						context.getContentResolver(), contact_uri);
				MyLog.v("", "contact_uri = " + contact_uri );
				bmp = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				MyLog.v("Exception", e.toString() );
			}
			
			// Any matching row yields true, whether or not a name or photo was found.
			result =  true;
		}
		c.close();
		return result;
	}

}
