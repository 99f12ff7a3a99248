/*
 * Runs once at app start to work out grid item sizes from the screen width and to index the
 * ringtone files bundled under the assets "ringtones" folder, keeping the results in static fields
 * that the rest of the app reads. It also holds static helpers for fonts, network checks and
 * permissions. For storage, copying a bundled ringtone to the app's external files directory goes
 * doCopy → copyAndClose → copy.
 */
package com.app.ringtonesnew.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.ringtonesnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import junit.framework.Assert;

public class UIApplication extends Application {

    public static final String SHARED_PREFS_NAME = "shared_prefs";
    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 0x12001;
    public static final int REQUEST_WRITE_CONTACTS_CODE = 101;
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    public static final int REQUEST_WRITE_SETTINGS_CODE = 103;
    static final int KILO = 1024;
    public static final String LOG_TAG = "RNG_LOG";
    /**
     * Parallel arrays built by getMelodiesFromAssets: index i in each of the three refers to the
     * same asset file, so they always have equal length.
     */
    public static String[] arrayOfMelodyNames;
    public static String[] arrayOfMelodyResources;
    public static String[] arrayOfRingtoneSize;
    /**
     * Starts at 5 but is overwritten in onCreate from the numOfLockedRingtones integer resource.
     */
    public static int NUM_OF_NOTIFICATIONS = 5 ;
    public static int NUM_OF_UNLOCKED_RNGS = 5 ;
    public static int TOTAL_NUM_OF_RINGTONES = 10;
    /**
     * Index of the ringtone that unlockRingtone records; it is stored in UNLOCKED_RNGS as its
     * decimal string.
     */
    public static int UNLOCKED_RNG = -1;
    /**
     * Never created in this class, so it must be assigned before unlockRingtone is called.
     */
    public static Set<String> UNLOCKED_RNGS;
    public static int ITEM_WIDTH;
    public static int ITEM_HEIGHT;
    public static float PADDING;


    @Override
    public void onCreate() {
        super.onCreate();
        // Sizes and the asset index are computed here, before any activity starts, so screens can
        // read the statics directly.
        setItemSize(getApplicationContext());
        getMelodiesFromAssets(getApplicationContext());
        NUM_OF_NOTIFICATIONS = getResources().getInteger(R.integer.numOfLockedRingtones);
    }

    /**
     * Example: a 1080 px wide screen with 3 columns gives ITEM_WIDTH 360 and ITEM_HEIGHT (int)(360
     * × 0.9) = 324; PADDING is 3 dp, which is 9 px at density 3.0.
     */
    public static void setItemSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division drops the remainder, so the items can fall a few pixels short of the
        // full width.
        ITEM_WIDTH = displayMetrics.widthPixels / context.getResources().getInteger(R.integer.columns);
        ITEM_HEIGHT = (int) (ITEM_WIDTH * 0.9f);
        PADDING = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics);
    }

    /**
     * A type of 1 selects the title font; any other value selects the body text font. Both font
     * file names come from string resources and are looked up under assets/fonts.
     */
    public static Typeface getTypeface(Context context, int type) {
        Typeface tf;
        if (type == 1) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.font_title));
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.font_text));
        }
        return tf;
    }

    /**
     * Stricter than isNetworkAvailable: the active network must also report itself as connected,
     * not just exist.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected();
    }

    /**
     * Any IOException, from listing or from opening one file, stops the loop. It leaves the arrays
     * partly filled and TOTAL_NUM_OF_RINGTONES at its previous value.
     */
    public static void getMelodiesFromAssets(Context context) {
        Assert.assertNotNull(context);
        try {
            // get the list of files from assets
            String[] array = context.getAssets().list("ringtones");
            arrayOfMelodyNames = new String[array.length];
            arrayOfMelodyResources = new String[array.length];
            arrayOfRingtoneSize = new String[array.length];
             for (int i = 0; i < array.length; i++) {
                String val = array[i];
                arrayOfMelodyResources[i] = "ringtones/" + val;
                arrayOfMelodyNames[i] = val;
                AssetFileDescriptor fd = context.getAssets().openFd(arrayOfMelodyResources[i]);
                // Integer division in whole kilobytes, e.g. 2,560,000 bytes / 1024 = 2500 →
                // "2500KB"; files under 1024 bytes show "0KB".
                arrayOfRingtoneSize[i] = String.valueOf((fd.getLength() / KILO)) + "KB";
                fd.close();
            }
            // Reached only when every listed file was measured.
            TOTAL_NUM_OF_RINGTONES = arrayOfMelodyNames.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void unlockRingtone() {
        if (!UNLOCKED_RNGS.contains(String.valueOf(UNLOCKED_RNG))) {
            UNLOCKED_RNGS.add(String.valueOf(UNLOCKED_RNG));
        }
    }

    public static boolean isNetworkAvailable(Activity acticity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) acticity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Write-settings access is checked first. If it is missing, the dialog is shown and false is
     * returned without asking for storage. Only once it is granted is WRITE_EXTERNAL_STORAGE
     * checked, and requested if absent. The answer arrives later in the activity's permission
     * callback under REQUEST_EXTERNAL_STORAGE_CODE.
     */
    public static boolean checkPermissionAndRun(Activity activity) {
        boolean permitted = checkSystemWritePermission(activity);
        if (permitted) {
            permitted = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (!permitted)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }
        return permitted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkSystemWritePermission(final Activity activity) {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(activity);
            if (!retVal) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.permission_denied));
                builder.setMessage(activity.getString(R.string.permission_writesettings_ringtone_settings));
                builder.setPositiveButton(activity.getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.show();
            }
        }
        return retVal;
    }

    /**
     * Copies assets/ringtones/fileName into the app's external files directory, skipping the copy
     * when a file of that name already exists. On failure the user sees a toast and the exception
     * is rethrown to the caller.
     */
    public static void doCopy(Activity activity, String fileName) throws IOException {
        File outFile = new File(activity.getExternalFilesDir(null) + File.separator + fileName);
        if (outFile.exists())
            return;
        AssetManager assetMgr = activity.getAssets();
        try {
            copyAndClose(assetMgr.open("ringtones" + File.separator + fileName),
                    new FileOutputStream(outFile));
        } catch (IOException e) {
            Toast.makeText(activity, activity.getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
            throw e;
        }
    }

    /**
     * Null streams are ignored and close errors are swallowed, so callers can use this in finally
     * blocks.
     */
    public static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Both streams are closed, also when copy throws.
     */
    public static void copyAndClose(InputStream input, OutputStream output)
            throws IOException {
        try {
            copy(input, output);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, which is left to
     * copyAndClose.
     */
    public static void copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buff = new byte[1024];
        int len;
        while (-1 != (len = input.read(buff))) {
            output.write(buff, 0, len);
        }
    }
}
