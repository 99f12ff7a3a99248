/*
 * Robolectric tests of the options dialog's set-as actions on the first ringtone, Angel Choir,
 * which setUp opens. Two test providers registered under the media and contacts authorities record
 * what the app writes, and the request codes are 101 for contacts, 102 for storage and 103 for the
 * write-settings screen. Each test drives the permission answers and activity results by hand,
 * then checks files, media rows, defaults and toasts.
 */
package com.app.ringtonesnew;

import static android.media.RingtoneManager.*;
import static com.app.ringtonesnew.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String CONTACTS = "android.permission.WRITE_CONTACTS";
    /**
     * Shared by every test: the providers, the ringtone screen and the options dialog that setUp
     * opened.
     */
    Media media;
    Contacts contacts;
    RingtonesActivity activity;
    Dialog options;

    @Before
    public void setUp() {
        mediaInfo();
        // Registering under "media" and "com.android.contacts" routes the app's MediaStore and
        // contacts calls to these classes.
        media = Robolectric.setupContentProvider(Media.class, "media");
        contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        activity = openRingtones();
        tapGridItem(activity, 0, R.id.options);
        options = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        reset();
    }

    void click(int row) {
        options.findViewById(row).performClick();
        idle(100);
    }

    void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package, which decides whether the app
     * may change system settings.
     */
    void writeSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    void deny(int code, String permission, boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        // -1 is PERMISSION_DENIED; the rationale flag set first decides which dialog follows.
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{-1});
    }

    /**
     * Checks the latest alert's message to know which explanation is showing, then presses its
     * positive button.
     */
    void yes(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    IntentForResult started(String action, int code) {
        IntentForResult f = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, f.intent.getAction());
        assertEquals(code, f.requestCode);
        return f;
    }

    int requested() {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Parses the URI stored with row i, as insert returned it to the app.
     */
    Uri row(int i) {
        return Uri.parse(media.rows.get(i).getAsString("uri"));
    }

    /** Job 10: write-settings and storage checks, then the copy, the media row, the default and the toast. */
    @Test
    public void setsRingtone() {
        // Errored mode means the app may not write settings, so setting asks to open the
        // write-settings screen first.
        writeSettings(AppOpsManager.MODE_ERRORED);
        click(R.id.ringtone);
        yes(R.string.permission_writesettings_ringtone_settings);
        IntentForResult settings = started(Settings.ACTION_MANAGE_WRITE_SETTINGS, 103);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Returning with permission allowed moves on to the storage request, code 102.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(102, requested());
        grant(STORAGE);
        click(R.id.ringtone);
        // The melody is copied to the app's external files directory under its title.
        assertEquals(47020, new File(activity.getExternalFilesDir(null), "Angel Choir.mp3").length());
        assertEquals("Angel Choir", media.rows.get(0).getAsString("title"));
        // The default ringtone points at the row that the Media provider inserted.
        assertEquals(row(0), getActualDefaultRingtoneUri(activity, TYPE_RINGTONE));
        assertEquals("'Angel Choir' set as ringtone", toast());
    }

    /** Job 11: contacts permission, the picker, then the contact's custom ringtone and the toast. */
    @Test
    public void assignsToContact() {
        grant(STORAGE);
        click(R.id.contact);
        assertEquals(101, requested());
        grant(CONTACTS);
        // 0 is PERMISSION_GRANTED, which moves on to the contact picker.
        activity.onRequestPermissionsResult(101, new String[]{CONTACTS}, new int[]{0});
        IntentForResult pick = started(Intent.ACTION_PICK, 73729);
        // The picked contact 7 is answered by the Contacts query as Ann, and its update receives
        // the media row's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals(row(0).toString(), contacts.values.getAsString("custom_ringtone"));
        assertEquals("Ringtone Angel Choir assigned to Ann", toast());
    }

    /** The first set inserts a media row, the next updates it; an update count other than 1 fails. */
    @Test
    public void insertsThenUpdatesMediaRow() {
        grant(STORAGE);
        click(R.id.notification);
        // Notification inserts the row; alarm finds it by title and updates it, so one row
        // remains.
        click(R.id.alarm);
        assertEquals(1, media.rows.size());
        assertEquals(row(0), getActualDefaultRingtoneUri(activity, TYPE_NOTIFICATION));
        assertEquals(row(0), getActualDefaultRingtoneUri(activity, TYPE_ALARM));
        assertEquals("'Angel Choir' set as alarm sound", toast());
        // A second row with the same title under the same URI makes update return 2, which the app
        // treats as failure: no default ringtone and the error toast.
        media.insert(MediaStore.Audio.Media.getContentUriForPath(media.rows.get(0).getAsString("_data")), media.rows.get(0));
        click(R.id.ringtone);
        assertNull(getActualDefaultRingtoneUri(activity, TYPE_RINGTONE));
        assertEquals(activity.getString(R.string.error_setting_ringtone), toast());
    }

    /** Job 12: rationale dialogs ask again, else settings open; coming back granted sets the ringtone. */
    @Test
    public void permissionRefusals() {
        click(R.id.ringtone);
        // With rationale allowed, yes on the explanation requests the permission again.
        deny(101, CONTACTS, true);
        yes(R.string.permission_write_contacts);
        assertEquals(101, requested());
        deny(102, STORAGE, true);
        yes(R.string.permission_storage_ringtone);
        assertEquals(102, requested());
        // Without rationale, yes opens the app's details screen with the same code.
        deny(101, CONTACTS, false);
        yes(R.string.permission_write_contacts_settings);
        started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 101);
        deny(102, STORAGE, false);
        yes(R.string.permission_storage_ringtone_settings);
        IntentForResult settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 102);
        // Nothing has been set yet.
        assertNull(toast());
        grant(STORAGE);
        // Even a cancelled return sets the ringtone once storage is granted.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("'Angel Choir' set as ringtone", toast());
    }

    public static class Media extends ContentProvider {
        /**
         * Each row keeps the values given to insert plus "uri", the URI that insert returned.
         */
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Rows whose URI starts with u and, unless title is null, whose title matches.
         */
        List<ContentValues> titled(Uri u, String title) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues r : rows) {
                if (r.getAsString("uri").startsWith(u.toString()) && (title == null || title.equals(r.get("title")))) {
                    found.add(r);
                }
            }
            return found;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
            // _id is the last segment of the row URI, the number that insert appended.
            for (ContentValues r : titled(u, null)) c.addRow(new Object[]{Uri.parse(r.getAsString("uri")).getLastPathSegment(), r.get("title")});
            return c;
        }

        public String getType(Uri u) {
            return "audio/mpeg";
        }

        public Uri insert(Uri u, ContentValues v) {
            v = new ContentValues(v);
            // The URI is u plus "/" and the list size plus one: the first row is u/1, the second
            // u/2, whatever its u.
            v.put("uri", u + "/" + (rows.size() + 1));
            rows.add(v);
            return Uri.parse(v.getAsString("uri"));
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            // Only the first selection argument is read, as the title to match; the return is the
            // number of rows changed, 2 once a duplicate exists.
            List<ContentValues> found = titled(u, a[0]);
            for (ContentValues r : found) r.putAll(v);
            return found.size();
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }
    }

    public static class Contacts extends ContentProvider {
        ContentValues values;

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query answers one contact, id 7 named Ann with a phone number, whatever the URI.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            c.addRow(new Object[]{7, "Ann", 1});
            return c;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            // Keeps only the last update's values and always reports one row.
            values = v;
            return 1;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }
    }
}
