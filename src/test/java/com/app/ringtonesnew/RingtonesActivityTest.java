package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest {

    @Before
    public void setUp() {
        mediaInfo();
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void gridShowsEveryRingtoneWithAdsWovenIn() {
        RingtonesActivity activity = openRingtones();
        assertEquals("Angel Choir", ((TextView) gridItem(activity, 0).findViewById(R.id.itemTitle)).getText().toString());
        assertNotNull(gridItem(activity, 2).findViewById(R.id.native_layout));
        assertEquals("Candle Light", ((TextView) gridItem(activity, 3).findViewById(R.id.itemTitle)).getText().toString());
    }
}
