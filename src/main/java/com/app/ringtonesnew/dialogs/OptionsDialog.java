/*
 * Shows a dialog offering four uses for the sound named by its title: ringtone, notification,
 * alarm and contact. A tap records the chosen type and runs setRingtoneFromExternalStorage. That
 * method may be stopped by UIApplication.checkPermissionAndRun, then passes the title plus ".mp3"
 * to UIApplication.doCopy. For the first three types it registers the file from the app's external
 * files directory in MediaStore and makes it the system default for that type. For a contact it
 * asks for the contacts permission or opens the contact picker. The type stays in a field so
 * setRingtone can repeat the last request, and setNativeAd fills the ad block that onCreate hides.
 */
package com.app.ringtonesnew.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.AdHelper;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;

public class OptionsDialog extends Dialog implements View.OnClickListener{

    private Activity activity;
    private int position;
    private TextView title;
    private TextView alarmText, contactText, ringtoneText, notificationText;
    LinearLayout ringtone, contact, alarm, notification;
    /**
     * Code of the last requested action, one of the RingtoneType values; setRingtone reruns the
     * action with it.
     */
    private int currentRingtoneType = 0;

    public OptionsDialog(Activity a, int position) {
        super(a);
        activity = a;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.options_dialog);

        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        getWindow().getAttributes().dimAmount = 0;

        ringtone  = (LinearLayout) findViewById(R.id.ringtone);
        contact  = (LinearLayout) findViewById(R.id.contact);
        alarm  = (LinearLayout) findViewById(R.id.alarm);
        notification  = (LinearLayout) findViewById(R.id.notification);
        title = (TextView) findViewById(R.id.title_settings);
        ringtoneText = (TextView) findViewById(R.id.set_ringtone);
        contactText = (TextView) findViewById(R.id.set_contact);
        alarmText = (TextView) findViewById(R.id.set_alarm);
        notificationText = (TextView) findViewById(R.id.set_notification);

        // The native ad block stays hidden until setNativeAd fills it.
        findViewById(R.id.native_dialog).setVisibility(View.GONE);

        Typeface tf = UIApplication.getTypeface(activity, 2);
        title.setTypeface(tf);

        ringtoneText.setTypeface(tf);
        contactText.setTypeface(tf);
        alarmText.setTypeface(tf);
        notificationText.setTypeface(tf);

        ringtone.setOnClickListener(this);
        contact.setOnClickListener(this);
        alarm.setOnClickListener(this);
        notification.setOnClickListener(this);
    }

    /**
     * title is looked up in onCreate, so this and getTitle only work once the dialog has been
     * created, e.g. after show.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    public String getTitle() {
        return (String) this.title.getText();
    }

    @Override
    public void onClick(View v) {
        // Each option maps to its RingtoneType value; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.ringtone:
                setRingtoneFromExternalStorage(RingtoneType.RINGTONE.getValue());
                break;
            case R.id.notification:
                setRingtoneFromExternalStorage(RingtoneType.NOTIFICATION.getValue());
                break;
            case R.id.alarm:
                setRingtoneFromExternalStorage(RingtoneType.ALARM.getValue());
                break;
            case R.id.contact:
                setRingtoneFromExternalStorage(RingtoneType.CONTACT.getValue());
                break;
        }
    }

    public void setRingtone() {
        setRingtoneFromExternalStorage(currentRingtoneType);
    }

    /**
     * Numeric codes kept in currentRingtoneType; the 0 to 2 range check below depends on RINGTONE,
     * NOTIFICATION and ALARM being 0 to 2 and CONTACT being 3.
     */
    public enum RingtoneType {
        RINGTONE(0), NOTIFICATION(1), ALARM(2), CONTACT(3);

        private final int ringtoneType;

        RingtoneType(int ringtoneType) {
            this.ringtoneType = ringtoneType;
        }

        public int getValue() {
            return ringtoneType;
        }
    }

    public void setRingtoneFromExternalStorage(int type) {
        // Saved before any early return, so setRingtone can redo the same action once a permission
        // step has passed.
        currentRingtoneType = type;
        if(!UIApplication.checkPermissionAndRun(activity))
            return ;
        try {
            // Copies the ringtone to a file named after the title plus ".mp3"; a failed copy stops
            // here, after doCopy has shown the storage error.
            UIApplication.doCopy(activity, title.getText().toString().concat(".mp3"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (currentRingtoneType == RingtoneType.CONTACT.getValue() &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED) {
            // The request code is how the permission result reaches back here; the action stops
            // until then.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    UIApplication.REQUEST_WRITE_CONTACTS_CODE);
            return ;
        }

        String tempTitle = "";
        // titleText serves as the MediaStore TITLE, as the where-clause argument and as the toast
        // text.
        String titleText = "" + title.getText();

        // Values 0 to 2 take this branch, CONTACT (3) takes the one below, and any other value
        // does nothing.
        if (currentRingtoneType >= 0 && currentRingtoneType <= 2) {
            Uri newUri = null;

            // The MediaStore entry points at this path, and SIZE is the file's current length,
            // which File.length reports as 0 if the file is absent.
            File myFile = new File(activity.getExternalFilesDir(null), (title.getText() + ".mp3"));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, titleText);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, myFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, activity.getString(R.string.app_name));
            // Each type from 0 to 2 overwrites this with its matching RingtoneManager constant.
            int typeId = 1;
            if (currentRingtoneType == RingtoneType.RINGTONE.getValue()) {
                tempTitle = "'" + titleText + "' " + activity.getString(R.string.successfully_set_ringtone);
                typeId = RingtoneManager.TYPE_RINGTONE;
            } else if (currentRingtoneType == RingtoneType.NOTIFICATION.getValue()){
                tempTitle = "'" + titleText + "' " + activity.getString(R.string.successfully_set_notification);
                typeId = RingtoneManager.TYPE_NOTIFICATION;
            } else if(currentRingtoneType == RingtoneType.ALARM.getValue()){
                tempTitle = "'" + titleText + "' " + activity.getString(R.string.successfully_set_alarm);
                typeId = RingtoneManager.TYPE_ALARM;
            }
            // All three flags are set whatever the type, so the one entry is offered as ringtone,
            // notification and alarm sound.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            final String title_uri = myFile.getAbsolutePath();
            MediaStore.Audio.Media.getContentUriForPath(title_uri);

            // Update an existing entry with this title, or insert a new one
            ContentResolver cr = activity.getContentResolver();
            int A = 0;
            int B = 0;
            try {
                // The internal update runs first; if it throws, both counts stay 0 and the insert
                // branch runs. A count already returned is kept when the external update throws.
                B = cr.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{titleText});
                // B counts internal rows and A external rows whose TITLE equals the title; a match
                // gets the new path, size and flags.
                A = cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{titleText});
            } catch (Exception e) {
            }

            // No row matched, so a new entry is inserted: first under the volume MediaStore picks
            // for the path, then internal, then external, stopping at the first non-null URI.
            if (A <= 0 && B <= 0) {
                newUri = cr.insert(MediaStore.Audio.Media.getContentUriForPath(title_uri), values);
                if (newUri == null) {
                    newUri = cr.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
                    if (newUri == null) {
                        newUri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (newUri != null) {
                    try {
                        // Makes the new entry the system default for typeId; any throwable here
                        // shows the error toast instead of the success one.
                        RingtoneManager.setActualDefaultRingtoneUri(activity, typeId, newUri);
                        Toast.makeText(activity, tempTitle, Toast.LENGTH_SHORT).show();
                    } catch (Throwable t) {
                        Log.d("RINGTONES", "catch exception");
                        Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    Uri tmp = null;
                    new RingtoneManager(activity);
                    Cursor cursor = null;
                    // A matching row already exists, so its URI is rebuilt from its _ID: external
                    // when exactly one external row was updated, otherwise internal when exactly
                    // one internal row was.
                    if (A == 1) {
                        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                        tmp = Uri.parse("content://media/external/audio/media");
                    } else if (B == 1) {
                        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                        tmp = Uri.parse("content://media/internal/audio/media");
                    }

                    String path = null;
                    int count = -1;
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        path = cursor.getString(cursor.getColumnIndex("TITLE"));
                        if (titleText.compareToIgnoreCase(path) == 0) {
                            count = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            newUri = Uri.withAppendedPath(tmp, "" + count);
                            break;
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // When no title matched, newUri stays null and the error toast is shown
                    // instead.
                    if (newUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(activity, typeId, newUri);
                        Toast.makeText(activity, tempTitle, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    Log.d("RINGTONES", "catch exception");
                    Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                }
            }

            // The interstitial request runs after every attempt for types 0 to 2, whether it
            // succeeded or not.
            AdHelper.getInstance(activity).showInterstitalForActionName("onSet");
        } else if (currentRingtoneType == RingtoneType.CONTACT.getValue()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // The request code marks the contact pick result for the activity to handle.
            activity.startActivityForResult(intent, UIApplication.CONTACT_CHOOSER_ACTIVITY_CODE);
        }
    }

    /**
     * Must run after onCreate, since it looks up views in the dialog's layout. Headline and button
     * text come from the ad, and the views are registered with the ad view before setNativeAd
     * attaches the ad. The block and the space view are then shown.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) findViewById(R.id.native_dialog);
        TextView nativeTitle = (TextView) findViewById(R.id.nativeTitle);
        MediaView nativeCover = (MediaView) findViewById(R.id.nativeCover);
        TextView callToAction = (TextView) findViewById(R.id.nativeButton);

        nativeTitle.setText(ad.getHeadline());
        callToAction.setText(ad.getCallToAction());

        adView.setHeadlineView(nativeTitle);
        adView.setCallToActionView(callToAction);
        adView.setMediaView(nativeCover);
        adView.setNativeAd(ad);
        adView.setVisibility(View.VISIBLE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);
    }
}
