/*
 * Checks that Robolectric starts the manifest's Application and that the Application installs its
 * helpers. Resource strings must resolve, an unknown resource id must give an empty string, and
 * joda-time must use FastDateTimeZoneProvider.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.FastDateTimeZoneProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndSetsUpItsHelpers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertEquals("Scheduled workout", Application.getResourceString(R.string.scheduled_workout));
        assertEquals("", Application.getResourceString(0x7f0fffff));
        assertTrue(DateTimeZone.getProvider() instanceof FastDateTimeZoneProvider);
        DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
        // substring(23) drops the 23-character "yyyy-MM-ddTHH:mm:ss.SSS" part of the ISO string
        // and leaves the offset; winter and summer must differ, which shows that the zone's
        // transitions come through.
        assertEquals("+01:00", new DateTime(2026, 1, 15, 12, 0, berlin).toString().substring(23));
        assertEquals("+02:00", new DateTime(2026, 7, 15, 12, 0, berlin).toString().substring(23));
    }
}
