package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.setMetaData;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void propertiesComeFromTheAppSettings() {
        setMetaData("CK_CHANNELNO", "2001");
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        GameCenter gc = activity.getGameCenter();
        assertEquals("2001", gc.getProperty("Channel"));
    }
}
