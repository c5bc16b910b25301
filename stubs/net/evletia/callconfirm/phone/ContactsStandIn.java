package net.evletia.callconfirm.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It holds the contacts given to it and answers the two queries the app makes: a
 * PhoneLookup filter query and a contact's photo query.
 */
public class ContactsStandIn extends ContentProvider {
    private final List<Object[]> contacts = new ArrayList<>(); // id, name, number, photo
    /** The phone look-up cursors handed out, so that a test can see them closed. */
    public final List<Cursor> lookups = new ArrayList<>();

    /** Registers a new, empty stand-in for com.android.contacts. */
    public static ContactsStandIn install() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact; photo holds image bytes, or null for none. */
    public void add(String name, String number, byte[] photo) {
        contacts.add(new Object[] {(long) contacts.size() + 1, name, number, photo});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
            for (Object[] contact : contacts) {
                if (PhoneNumberUtils.compare((String) contact[2], path.get(1))) {
                    c.addRow(new Object[] {contact[0], contact[1]});
                }
            }
            lookups.add(c);
            return c;
        }
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
            for (Object[] contact : contacts) {
                if (contact[0].toString().equals(path.get(1)) && contact[3] != null) {
                    c.addRow(new Object[] {contact[3]});
                }
            }
            return c;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
