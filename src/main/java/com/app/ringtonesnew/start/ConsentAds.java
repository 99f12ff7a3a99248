/*
 * Shows a consent alert whose two buttons each store a flag in the app's shared preferences and
 * then call the activity back; a later answer overwrites the earlier one under the same key.
 */
package com.app.ringtonesnew.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;

/**
 * Asks whether ads may be personalised and stores the answer as "npa" ("0" personalised, "1" not),
 * the flag AdHelper adds to its ad requests; then tells the activity through ConsentListener.
 */
public class ConsentAds {

    public interface ConsentListener {
        void consentUpdated();
    }

    private Activity activity;

    public ConsentAds(Activity activity) {
        this.activity = activity;
    }

    public void showMyConsentDialog(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.consent_title));
        builder.setMessage(activity.getString(R.string.consent_text));
        // When cancelable, back or an outside touch closes the dialog without either button, so
        // nothing is saved and no callback runs.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveConsent("0");
            }
        });
        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveConsent("1");
            }
        });
        builder.show();
    }

    private void saveConsent(String npa) {
        // commit writes synchronously, so the flag is stored before the listener runs; the
        // activity must implement ConsentListener, or the cast throws ClassCastException.
        activity.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString("npa", npa).commit();
        ((ConsentListener) activity).consentUpdated();
    }
}
