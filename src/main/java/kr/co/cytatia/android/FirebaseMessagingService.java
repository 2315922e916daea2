/*
 * Turns each incoming FCM message into a system notification that opens MainActivity.
 * onMessageReceived hands the message straight to sendNotification, which reads the keys title,
 * body, goURL and image from the data payload. It builds a PendingIntent carrying any goURL and,
 * on Android O and later, first registers the notification channel. It can download the image for
 * an expanded picture, then posts everything under one fixed notification ID.
 */
package kr.co.cytatia.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    String hosturl = "app-host.example";
    String AppTAG = "MAINAPP";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        sendNotification(remoteMessage);
    }
    private void sendNotification(RemoteMessage remoteMessage) {
        Log.d(this.AppTAG, "FCM onMessageReceived");
        Log.i(this.AppTAG+"_INFO", String.valueOf(remoteMessage.getData().get("goURL")));
        Intent intent = new Intent(this, MainActivity.class);
        // goURL is only put on the intent when the payload has it, so MainActivity receives the
        // extra only for messages that name a target page.
        if(remoteMessage.getData().get("goURL")!=null) {
            intent.putExtra("goURL", remoteMessage.getData().get("goURL"));
        }
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
        // whose extras are replaced by the newest message's, because extras do not count when
        // intents are matched.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // Channels are mandatory from Android O, and re-creating a channel ID that already exists
        // leaves the channel in place, so doing this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.app_tag);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // VISIBILITY_PRIVATE keeps title and body hidden on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(this, mChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        Bundle bundle = new Bundle();
        if(remoteMessage.getData().get("goURL")!=null){
            bundle.putString("goURL", remoteMessage.getData().get("goURL"));
            intent.putExtras(bundle);
        }

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("body"))
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setContentIntent(pendingIntent);

        // The picture is fetched synchronously while the notification is being built. A malformed
        // URL or a network failure throws an IOException, which is caught here, so the
        // notification is still posted, just without the expanded picture.
        if (remoteMessage.getData().get("image") != null) {
            URL url;
            try {
                url = new URL(remoteMessage.getData().get("image"));
                InputStream imageStream = url.openConnection().getInputStream();
                Bitmap image = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(image).setBigContentTitle(remoteMessage.getData().get("title")).setSummaryText(remoteMessage.getData().get("body"));
                notificationBuilder.setStyle(bigPictureStyle);
            } catch(IOException e) {
                e.printStackTrace();
                Log.e(this.AppTAG, e.getMessage());
            }
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the same ID means each new message replaces the previous notification instead of
        // adding another one.
        manager.notify(9393 /* ID of notification */, notificationBuilder.build());
    }

}
