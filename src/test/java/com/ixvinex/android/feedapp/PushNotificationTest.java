/*
 * Drives the app's FCMService with hand-built RemoteMessages and checks, through Robolectric's
 * shadow of the NotificationManager, which notification it posts, its text and the screen its tap
 * opens. A push carries either a data map with a badge count and a message type, or only a
 * notification body. The tests expect message and body-only notifications under id 200, alarms
 * under 201, and nothing for a zero badge or an unknown type.
 */
package com.ixvinex.android.feedapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvinex.android.feedapp.services.FCMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test acts as the push service: it hands messages to the app's FCMService. */
public class PushNotificationTest extends AppTestBase {
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(Map<String, String> data, String body) {
        // A fresh service is built and created for each push, so its onCreate has run before
        // onMessageReceived and no service state carries over from one push to the next.
        Robolectric.buildService(FCMService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, body == null ? null : new RemoteMessage.Notification(body)));
    }

    private Map<String, String> data(String badge, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("badge", badge);
        data.put("messagetype", type);
        return data;
    }

    /**
     * The content intent is a PendingIntent; its shadow gives back the Intent it was made from,
     * whose target class and extras the tests read.
     */
    private Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newMessagesOpenMySiteOnTheMessagesPage() {
        push(data("3", "Message"), null);
        Notification notification = shadowOf(notifications).getNotification(200);
        // The badge value "3" is expected in place of the format argument of the unread-messages
        // string.
        assertEquals(String.format(string(R.string.you_have_unread_messages), "3"), shadowOf(notification).getContentText().toString());
        assertEquals(MySiteActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertTrue(opens(notification).getBooleanExtra("ShowMessages", false));
    }

    @Test
    public void anAlarmOpensMinkWeighingWithItsAlarmList() {
        push(data("1", "Alarm"), null);
        Notification notification = shadowOf(notifications).getNotification(201);
        assertEquals(string(R.string.you_have_an_alarm), shadowOf(notification).getContentText().toString());
        assertEquals(MinkWeightActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertTrue(opens(notification).getBooleanExtra("ShowAlarms", false));
    }

    @Test
    public void aNotificationOnlyMessagePostsItsBody() {
        push(new HashMap<>(), "Feed is on its way");
        assertEquals("Feed is on its way", shadowOf(shadowOf(notifications).getNotification(200)).getContentText().toString());
    }

    @Test
    public void aBadgeOfZeroOrAnUnknownTypePostsNothing() {
        push(data("0", "Message"), null);
        push(data("2", "Invoice"), null);
        assertNull(shadowOf(notifications).getNotification(200));
        // A size of 0 shows that neither push posted anything under any id, not only under 200.
        assertEquals(0, shadowOf(notifications).size());
    }
}
