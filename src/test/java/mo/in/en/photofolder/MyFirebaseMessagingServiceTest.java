/*
 * Feeds hand-built Firebase messages to the messaging service and inspects the NotificationManager
 * shadow. A message with a notification part must post notification id 0. That notification
 * carries the body as text and the app name as title, has auto-cancel set, and has a tap intent
 * for PhotoFolder with CLEAR_TOP. A data-only message must post nothing.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds a RemoteMessage from a raw bundle. The gcm.n.* keys give it a notification part with
     * the given body, so passing false yields a data-only message.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("topic", "news");
        if (withNotification) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.body", "New photos to file");
        }
        return new RemoteMessage(b);
    }

    @Test
    public void receivedMessageShowsNotificationThatOpensPhotoFolder() {
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onMessageReceived(message(true));
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up id 0 only, so a notification posted under any other id leaves n null and the
        // following lines throw.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("New photos to file", shadowOf(n).getContentText().toString());
        assertEquals(s.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent returns the intent the PendingIntent was built from, so its component and
        // flags can be checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PhotoFolder.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onMessageReceived(message(false));
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
