/*
 * Tests when the SDK asks the server for its service status, what it keeps in the S4M_Shared_Prefs
 * preferences afterwards, and how ServiceStatusParser reads a reply. The first three tests drive
 * checkNextDate against the test server, which answers alive unless the track id is the stopped
 * one, with the next check an hour ahead. The last test feeds XML to the parser directly.
 */
package com.dorvarix;

import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.parsers.ServiceStatusParser;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.utils.Utils;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service status check and what it stores. */
public class S4MServiceStatusTest extends SdkTestBase {

    @Test
    public void checkNextDateAsksWhenNoDateIsStoredOrItHasPassed() throws Exception {
        S4MAnalytic sdk = newProcess();
        // Unlike launch, no service is started here.
        sdk.initWithTrackId(TRACK_ID, LocalEnv.EU, false, false, null);
        sdk.checkNextDate();
        await("status");
        // The date is stored only after the reply arrives, so the test polls for it.
        waitUntil(() -> prefs().getString("next_date_value", null) != null);
        assertTrue(Utils.stringToDate(prefs().getString("next_date_value", null)).after(new Date()));
        assertTrue(prefs().getBoolean("service_status", false));

        // The stored date is an hour ahead, so this call must not ask, and half a second later
        // there is still one status line.
        sdk.checkNextDate();
        Thread.sleep(500);
        assertEquals(1, countReceived("status"));

        // Backdates the stored date by one minute (60000 ms), so the next checkNextDate asks
        // again.
        prefs().edit().putString("next_date_value", Utils.getDatetime(new Date(System.currentTimeMillis() - 60000))).commit();
        sdk.checkNextDate();
        waitUntil(() -> countReceived("status") == 2);
    }

    @Test
    public void aFailedStatusCheckStoresNothingAndIsAskedAgain() throws Exception {
        S4MAnalytic sdk = newProcess();
        sdk.initWithTrackId(TRACK_ID, LocalEnv.EU, false, false, null);
        // Sends the proxy to a closed port so that the status request fails.
        breakNetwork();
        sdk.checkNextDate();
        Thread.sleep(500);
        // A failed check stores no date, which is why the next call below asks again.
        assertNull(prefs().getString("next_date_value", null));

        repairNetwork();
        sdk.checkNextDate();
        await("status");
    }

    @Test
    public void aTrackIdThatIsNotAliveGetsItsTrackingDropped() throws Exception {
        // STOPPED_TRACK_ID is the track id the server reports as not alive.
        S4MAnalytic sdk = installed(STOPPED_TRACK_ID);
        sdk.checkNextDate();
        // Once the reply says not alive, service_status turns false, and the search tracked next
        // never reaches the server.
        waitUntil(() -> !prefs().getBoolean("service_status", true));
        sdk.trackSearch(new S4MSearchDataObject());
        assertNotReceived(1000, "event=search");
    }

    @Test
    public void parserReadsSuccessAndAliveIgnoringCase() throws Exception {
        // The element names, the success value and the isAlive text here differ in case from what
        // the server sends, yet all are read.
        ServiceStatus status = new ServiceStatusParser().getStatus("<ApiResponse success=\"TRUE\"><data><analytics>"
                + "<ISALIVE>True</ISALIVE><nextStatusCheckingDate>2030-01-02 03:04:05</nextStatusCheckingDate>"
                + "</analytics></data></ApiResponse>");
        assertTrue(status.isSuccess());
        assertTrue(status.isAlive());
        assertEquals("2030-01-02 03:04:05", status.getNextStatusCheckingDate());

        // The values no and yes both read as false.
        status = new ServiceStatusParser().getStatus("<apiResponse success=\"no\"><isAlive>yes</isAlive></apiResponse>");
        assertFalse(status.isSuccess());
        assertFalse(status.isAlive());

        // Without a success attribute, success is false while isAlive is still read.
        status = new ServiceStatusParser().getStatus("<apiResponse><isAlive>true</isAlive></apiResponse>");
        assertFalse(status.isSuccess());
        assertTrue(status.isAlive());
    }
}
