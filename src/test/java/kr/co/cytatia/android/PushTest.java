/*
 * Checks push handling under Robolectric: FirebaseMessagingService turns a data message into a
 * notification, read back by id 9393, and FirebaseInstanceIDService posts a refreshed token to the
 * server. A notification's tap intent then launches MainActivity, to check that its goURL reaches
 * the login page URL.
 */
package kr.co.cytatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Notification receive(Map<String, String> data) {
        // Calls onMessageReceived directly on a service Robolectric created, then reads the
        // notification posted under id 9393.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(9393);
    }

    @Test
    public void aMessageShowsANotificationWhoseTapOpensItsPage() {
        // Cleared so a value left by an earlier test cannot change how the message is handled.
        Foreground.instance = null;
        Map<String, String> data = new HashMap<>();
        data.put("title", "라이브 시작");
        data.put("body", "지금 방송 중입니다");
        data.put("goURL", "https://app-host.example/live/1");
        data.put("image", "https://list-host.example/tv/thumb2.png");
        Notification notification = receive(data);

        assertEquals("라이브 시작", shadowOf(notification).getContentTitle());
        assertEquals("지금 방송 중입니다", shadowOf(notification).getContentText());
        // The picture from the message's image URL becomes the big picture, 80 pixels wide here.
        assertEquals(80, shadowOf(notification).getBigPicture().getWidth());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Launching with the tap intent and no saved ID gives log=out followed by the encoded
        // goURL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("https://app-host.example/app/app-login.php?&log=out&goURL=https%3A%2F%2Fapp-host.example%2Flive%2F1",
                shadowOf((WebView) main.findViewById(R.id.WebMain)).getLastLoadedUrl());
    }

    @Test
    public void aMissingImageStillShowsTheNotificationWithoutPicture() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "공지");
        data.put("body", "본문");
        // An image that cannot be loaded drops only the big picture, and without goURL in the data
        // the tap intent carries none.
        data.put("image", "https://list-host.example/tv/none.png");
        Notification notification = receive(data);
        assertNotNull(notification);
        assertNull(shadowOf(notification).getBigPicture());
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("goURL"));
    }

    @Test
    public void aTokenRefreshPostsTheTokenWithTheSavedId() throws Exception {
        Host.saveId("seller2");
        // Calls onTokenRefresh directly; the server log must show the device POST answered 200 and
        // the token stored with the saved ID.
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        String log = Host.serverLog();
        assertTrue(log.contains("POST /app/app-device.php -> 200"));
        assertTrue(log.contains("token stored: userid=seller2 token=" + FirebaseInstanceId.getInstance().getToken()));
    }
}
