package net.evletia.callconfirm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen (the launcher entry).
 * The preferences it stores are read by <code>CallReceiver</code>.
 * @see CallReceiver
 */
public class CallConfirmPreferenceActivity extends PreferenceActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
    }
}
