/*
 * Checks that an install referrer broadcast reaches the SDK's referrer receiver, and that this
 * receiver stores the click-to-app id, forwards the broadcast to the app receiver named in its
 * meta-data, and sends the stored id with the install event. The receiver's meta-data is patched
 * through the package manager shadow before any broadcast. The main looper is idled after each
 * send so that delivery runs before the assertions.
 */
package com.dorvarix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer broadcast. */
public class S4MReferrerTest extends SdkTestBase {

    /** An app's own referrer receiver, named in the SDK receiver's meta-data. */
    public static class ForwardReceiver extends BroadcastReceiver {
        /**
         * Counts deliveries to this receiver. It is static so the test can read it, and it is
         * reset to zero before the first broadcast.
         */
        static int received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received++;
        }
    }

    @Test
    public void referrerIsStoredForwardedAndSentWithTheInstall() throws Exception {
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = pm.getReceiverInfo(new ComponentName(app, "com.dorvarix.referrer.S4MReferrerReceiver"),
                PackageManager.GET_META_DATA);
        // Replaces the receiver's meta-data with a single forward entry naming ForwardReceiver,
        // and addOrUpdateReceiver makes the package manager return it to the SDK receiver.
        info.metaData = new Bundle();
        info.metaData.putString("forward", ForwardReceiver.class.getName());
        shadowOf(pm).addOrUpdateReceiver(info);
        ForwardReceiver.received = 0;

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26S4M_ClickToApp%3Dcta-7"));
        // Broadcasts wait on the main looper, and idling it runs onReceive for both receivers
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer arrives URL-encoded, and the key S4M_ClickToApp is read from it, giving
        // cta-7.
        assertEquals("cta-7", S4MAnalytic.getInstance(app).getReffrerId());
        assertEquals(1, ForwardReceiver.received);

        // Deferring is on, but with the referrer known the install goes out at once.
        launch(newProcess());
        // The uc parameter carries the stored referrer id.
        await("event=install", "uc=cta-7");

        // A bare flag and an empty value are passed over.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "gclid%26S4M_ClickToApp%3Dcta-8%26utm_term%3D"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cta-8", S4MAnalytic.getInstance(app).getReffrerId());
        // The count reaches two because every broadcast is forwarded again.
        assertEquals(2, ForwardReceiver.received);
    }
}
