/*
 * Looks a number up through the older Contacts phone filter and, on the first matching row,
 * records the person's name and photo.
 */
package net.evletia.callconfirm;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

public class LookUpNumberDonut extends LookUpNumber {
	

	public LookUpNumberDonut(Context context) {
		super(context);
	}


	@Override
	public boolean lookup( String number ) {

		boolean result = false;
		// Encoding keeps characters such as # or spaces in the number inside a single path
		// segment.
		Uri lookupUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
				Uri.encode(number));

		Cursor c 
		=context.getContentResolver()
		.query( lookupUri, 
				null, 
				null, 
				null, 
				null);

		if(c.moveToFirst()){
			if( MyLog.debug ) {
				MyLog.v("Columns","..");
				for( int j=0; j<c.getColumnNames().length; j++){
					MyLog.v("column", j + ":"  + c.getColumnName(j) + "=" + c.getString(j));
				}
			}
			// The person column holds the owning person's id, which is used to build the People
			// URI for the photo.
			int idx_person = c.getColumnIndex("person");
			int idx_name = c.getColumnIndex("name");

			StringBuilder b = new StringBuilder();
			if (MyLog.debug){
				for( int j=0; j<c.getColumnNames().length; j++){
					b.append( c.getColumnName(j) + "=" + c.getString(j) + ", " );
				}
				MyLog.v("Answer", b.toString());
			}
			String tmp_name = c.getString(idx_name);
			if( tmp_name != null ){
				name = tmp_name;
			}
			// Photo failures are only logged; a matched row still returns true.
			try {
				Uri useruri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, c.getInt(idx_person));
				MyLog.v("useruri", useruri.toString() );
				// loadContactPhoto returns the R.drawable.icon placeholder when the person has no
				// photo.
				bmp = Contacts.People.loadContactPhoto(context, useruri, 
						R.drawable.icon, null);
			} catch (Exception e) {
				MyLog.v("Exception", e.toString() );
			}
			
			// True means a row matched, even if its name was null.
			result = true;
		}
		c.close();
        return result;
	}

}
