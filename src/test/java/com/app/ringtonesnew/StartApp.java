/*
 * Drives the app through three screens inside Robolectric: next advances the main looper, takes
 * the activity the current one started and builds it with the same intent, and show lists the
 * visible texts and draws the decor view into a PNG.
 */
package com.app.ringtonesnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ringtonesnew.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test: starts the app from its launcher activity as a user
 * would, lets the splash go on to the main screen, taps the ringtones icon, and for each screen
 * prints the texts shown and saves a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(activity, "1-splash");
        activity = next(activity, Duration.ofSeconds(3));
        show(activity, "2-main");
        activity.findViewById(R.id.note).performClick();
        activity = next(activity, Duration.ofSeconds(5));
        show(activity, "3-ringtones");
    }

    private static Activity next(Activity from, Duration wait) throws InterruptedException {
        // Runs everything due on the main looper within wait, such as a delayed start, so
        // getNextStartedActivity sees only the starts that have run by then.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Passing the intent lets the new activity read its extras through getIntent.
        Activity next = Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
        // background work (the latest-apps download, icons) runs in real time
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(wait.dividedBy(20));
        }
        return next;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // With native graphics mode, draw puts real pixels into a bitmap sized to the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printTexts(View view) {
        // Skipping a view that is not VISIBLE also skips its whole subtree, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
