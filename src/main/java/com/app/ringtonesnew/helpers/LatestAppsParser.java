/*
 * Builds three parallel lists of other apps (per-language titles, icon links, market links) from
 * an XML feed, acting as its own SAX handler. parseXML fetches the feed from a server, parses it,
 * and then saves a copy in the app's files directory. If the network path throws before parsing
 * finishes, the saved copy is parsed instead. Entries whose market link contains this app's
 * package name are skipped, and parseXML throws when no entry is kept.
 */
package com.app.ringtonesnew.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.ringtonesnew.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LatestAppsParser extends DefaultHandler {

    public interface ILoadImage {
        void onImageLoaded();
    }

    private ILoadImage listener;

    final String SERVER_ADDRESS_PREFIX = "http://content-host.example/content/LiveWallpapersAndBackgrounds/";
    String serverXMLLocation = "";
    String serverIntertitialIconLocation = "";

    /**
     * Counts the entries kept, in step with the three public lists; index i in each list belongs
     * to the same app.
     */
    public int sizeOfLists = 0;
    int refreshPeriod = 0;
    Context context;

    /**
     * Created at each appTitle tag and added when its latestApp closes; a latestApp with no
     * appTitle reuses the previous map.
     */
    HashMap<String, String> tempAppTitles;

    public ArrayList<HashMap<String, String>> appTitles = new ArrayList<HashMap<String, String>>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();

    /**
     * Set when an entry matching this app's package was skipped; it decides the trim at the
     * closing latestApps tag.
     */
    boolean samePackageNameFound = false;
    /**
     * Set after a complete network parse so the cached-file fallback is skipped.
     */
    boolean stopParse = false;

    /**
     * Per-entry state, set in startElement and read in endElement.
     */
    String icon;
    String marketLink;
    String en;
    String pt;
    String hi;
    String de;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Builds the feed URL and icon folder URL from the server prefix and a string resource.
     */
    public LatestAppsParser(Context context, int refreshPeriod, ILoadImage listener) {
        this.context = context;
        this.refreshPeriod = refreshPeriod;
        this.listener = listener;
        this.serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.latestAppXMLLoc);
        this.serverIntertitialIconLocation = SERVER_ADDRESS_PREFIX + "icons/";

        prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException, NumberFormatException {
        if (qName.equalsIgnoreCase("latestApp")) {
            // A missing attribute becomes an empty string, so the lists never hold null links.
            icon = attributes.getValue("appIconLink") != null ? attributes.getValue("appIconLink") : "";
            marketLink = attributes.getValue("marketLink") != null ? attributes.getValue("marketLink") : "";
        } else if (qName.equalsIgnoreCase("appTitle")) {
            tempAppTitles = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                String value;
                // Empty title attributes fall back to the "en" value: for en="Game" and de="", the
                // map holds de → "Game".
                if ((attributes.getValue(attributes.getQName(i).toString()) != null) && (!attributes.getValue(attributes.getQName(i).toString()).equalsIgnoreCase("")))
                    value = attributes.getQName(i).toString();
                else
                    value = "en";
                tempAppTitles.put(attributes.getQName(i).toString(), attributes.getValue(value));
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase("latestApp")) {
            // A case-insensitive substring test against this app's package name.
            if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(tempAppTitles);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                sizeOfLists++;
            } else
                samePackageNameFound = true;
        } else if (qName.equalsIgnoreCase("latestApps")) {
            // When no entry matched this app's package, the last added entry is dropped instead,
            // so the lists shrink by one.
            if (!samePackageNameFound) {
                appTitles.remove(appTitles.size() - 1);
                appIconLinks.remove(appIconLinks.size() - 1);
                appMarketLinks.remove(appMarketLinks.size() - 1);
                sizeOfLists--;
            }
        }
    }

    public void characters(char[] chars, int start, int length) throws SAXException {
    }

    /**
     * synchronized, so calls on one parser instance run one at a time while the lists grow.
     */
    public synchronized void parseXML(final Context context) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser parser = spf.newSAXParser();
        // ParserAdapter lets the SAX1 parser returned by getParser report to this SAX2 content
        // handler.
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        // external entities resolve to empty content
        parserAdapter.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        File fileDir = context.getFilesDir();
        // The cache directory is named after the package and is created on first use.
        File serverlatestAppsFile = new File(fileDir.getAbsolutePath() + File.separator + context.getPackageName());
        if (!serverlatestAppsFile.exists())
            serverlatestAppsFile.mkdirs();
        final File xmlFile = new File(serverlatestAppsFile, context.getString(R.string.latestAppXMLLoc));
        try {
            InputSource xmlStream = new InputSource(new URL(serverXMLLocation).openStream());
            xmlStream.setEncoding("UTF-8");
            parserAdapter.parse(xmlStream);
            stopParse = true;
            // Fetches the feed a second time to save it; a failure here is caught below, but
            // stopParse already prevents a reparse.
            saveXMLFromServer(context, serverXMLLocation, xmlFile);
        } catch (Exception warning) {
            try {
                if (!stopParse) {
                    // Reached only when the network fetch or parse failed, so the last saved copy
                    // is used.
                    InputSource xmlStream = new InputSource(new FileInputStream(xmlFile));
                    xmlStream.setEncoding("UTF-8");
                    parserAdapter.parse(xmlStream);
                }
            } catch (Exception error) {
                // Any fallback failure is rethrown as a plain Exception without its cause.
                throw new Exception();
            }
        }
        // Also throws when parsing succeeded but every entry was skipped or trimmed.
        if (sizeOfLists == 0) throw new Exception();
    }

    /**
     * Reads the whole response into memory before decoding. It returns null when the URL is
     * malformed or fails before the buffer exists; otherwise it decodes whatever was read, and
     * BitmapFactory yields null for undecodable bytes.
     */
    public static Bitmap loadImageFromUrl(String path) {
        URL url = null;
        Bitmap image = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(path);
            InputStream is = (InputStream) url.getContent();
            BufferedInputStream bis = new BufferedInputStream(is, 8192);

            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            bis.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (baos == null) {
            return null;
        }
        byte[] imageData = baos.toByteArray();
        image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        return image;
    }

    /**
     * Writes the bitmap as PNG, replacing any existing content of the file.
     */
    void saveImageFromServer(final Context context, final Bitmap bmp_image, final File savedImageFile) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp_image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        savedImageFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(savedImageFile);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }

    /**
     * Copies the raw bytes at str_Url into xmlSavedInDevice; the whole buffer is rewritten to the
     * file after each appended byte.
     */
    public void saveXMLFromServer(Context context, String str_Url, File xmlSavedInDevice) throws Exception {
        URL url = new URL(str_Url);

        InputStream inputStream = url.openStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(5000);

        int readByte = 0;
        while (true) {
            readByte = bufferedInputStream.read();
            if (readByte != -1) {
                byteArrayBuffer.append((byte) readByte);
            } else {
                break;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(xmlSavedInDevice);
            fileOutputStream.write(byteArrayBuffer.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        bufferedInputStream.close();
    }
}
