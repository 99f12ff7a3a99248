/*
 * Tests the latest-apps list on the ringtone screen, which fills asynchronously: the feed is
 * cached under the files directory, read back when the download fails, and parsed by
 * LatestAppsParser, a SAX handler whose lists feed LatestAppListAdapter.
 */
package com.app.ringtonesnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ringtonesnew.adapters.LatestAppListAdapter;
import com.app.ringtonesnew.helpers.LatestAppsParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatestAppsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Polls up to 100 times, each idling the main looper and sleeping 50 ms so background work can
     * post back; after about five seconds the final check fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppTestSupport.idle(50);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.latestAppTitle)).getText().toString();
    }

    private static Bitmap icon(ListView list, int row) {
        return ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.latestAppIcon)).getDrawable()).getBitmap();
    }

    /** Two apps in German with icons; a tap opens the store; cached and shown offline; a failed save lists them once. */
    @Test
    @Config(qualifiers = "de")
    public void latestAppsListedCachedAndOpened() throws Exception {
        RingtonesActivity a = AppTestSupport.openRingtones();
        ListView list = a.findViewById(R.id.latestAppList);
        Bitmap launcher = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_launcher);
        waitFor(() -> list.getChildCount() == 2 && !launcher.sameAs(icon(list, 0)) && !launcher.sameAs(icon(list, 1)));
        assertEquals("Schneekugel", title(list.getChildAt(0)));
        assertEquals("Adventskalender", title(list.getChildAt(1)));
        assertTrue(new File(a.getFilesDir(), a.getPackageName() + "/latest_apps.xml").exists());
        // Tapping the second row starts an activity whose data is that app's market link.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("market://details?id=com.example.adventcalendar", shadowOf(a).getNextStartedActivity().getDataString());
        ProxySelector online = ProxySelector.getDefault();
        // Routing connections through a proxy on local port 1 makes the download fail, so the
        // reopened screen can only list the cached file.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            ListView cached = AppTestSupport.openRingtones().findViewById(R.id.latestAppList);
            waitFor(() -> cached.getChildCount() == 2);
            assertEquals("Schneekugel", title(cached.getChildAt(0)));
        } finally {
            // Restored in finally so later tests get the normal network path.
            ProxySelector.setDefault(online);
        }
        // parseXML then works from the file the first screen cached; sizeOfLists of 2 means the
        // cached entries are counted once.
        LatestAppsParser unsaved = new LatestAppsParser(app, 0, null) {
            @Override
            public void saveXMLFromServer(Context context, String url, File file) throws Exception {
                throw new IOException();
            }
        };
        unsaved.parseXML(app);
        assertEquals(2, unsaved.sizeOfLists);
    }

    /**
     * Wraps the entries in the root element and runs the parser as the SAX handler on that string,
     * with no network or file involved.
     */
    private LatestAppsParser parse(String apps) throws Exception {
        LatestAppsParser p = new LatestAppsParser(app, 0, null);
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<latestApps>" + apps + "</latestApps>")), p);
        return p;
    }

    private String titles(LatestAppsParser p, String language) {
        // Qualifiers are set before building the adapter, so getView reads titles in that
        // language.
        RuntimeEnvironment.setQualifiers(language);
        LatestAppListAdapter adapter = new LatestAppListAdapter(app, p.appTitles, p.appIconLinks, p.appMarketLinks);
        ListView list = new ListView(app);
        return title(adapter.getView(0, null, list)) + " " + title(adapter.getView(1, null, list));
    }

    /** Empty titles and other languages give en; the own app is dropped, else the last one. */
    @Test
    public void parserFallsBackToEnAndDrops() throws Exception {
        String a = "<latestApp marketLink='a'><appTitle en='A' de=''/></latestApp>";
        String b = "<latestApp marketLink='b'><appTitle en='B' de='Bd'/></latestApp>";
        // Three entries go in; the middle one carries the market link that the parser drops as the
        // own app, leaving a and b.
        LatestAppsParser p = parse(a + "<latestApp marketLink='market://details?id=com.examplechristmasmusicfree'><appTitle en='O'/></latestApp>" + b);
        assertEquals(Arrays.asList("a", "b"), p.appMarketLinks);
        // a's empty German title falls back to the en "A" while b has "Bd"; French is absent, so
        // both fall back.
        assertEquals("A Bd", titles(p, "de"));
        assertEquals("A B", titles(p, "fr"));
        // Without an own-app entry, two go in and only the first stays.
        assertEquals(Arrays.asList("a"), parse(a + b).appMarketLinks);
    }
}
