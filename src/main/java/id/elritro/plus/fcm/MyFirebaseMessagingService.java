/*
 * Turns incoming Firebase data messages into local notifications that open OpenNotification.
 * onMessageReceived first passes Intercom's own pushes to the Intercom client. For other messages
 * it reads the message, description, image and icon fields, downloads both pictures synchronously
 * with downloadBitmap and passes them to showNotification, which builds a big-picture notification
 * on a default channel. The action value is kept in a field and read again by showNotification, so
 * it must be set before that call.
 */
package id.elritro.plus.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.elritro.plus.R;
import id.elritro.plus.activities.OpenNotification;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The last downloaded pictures. Either may be null when its URL is missing or the download
     * fails, and it is passed to the builder as it is.
     */
    Bitmap image, icon;
    /**
     * Action of the message being handled. onMessageReceived sets it, and showNotification copies
     * it into the tap intent's extras.
     */
    private String action;
    private final IntercomPushClient intercomClient = new IntercomPushClient();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> remoteMessages = remoteMessage.getData();
        // Intercom pushes go wholly to Intercom and never reach the app's own notification path
        // below.
        if (intercomClient.isIntercomPush(remoteMessages)) {
            intercomClient.handlePush(this.getApplication(), remoteMessages);
        } else {

            // A message with an empty data map produces no app notification; only the notification
            // check below still runs.
            if (remoteMessage.getData().size() > 0) {
                // A missing action key falls back to "0", which leads to the last branch.
                if (remoteMessage.getData().containsKey("action")) {
                    action = remoteMessage.getData().get("action");
                } else {
                    action = "0";

                }

                // Actions "1" and "2" take the same steps: title, body, image, icon and open_id
                // all come from the message.
                if (action.equals("1")) {
                    String message = remoteMessage.getData().get("message");
                    String desc = remoteMessage.getData().get("description");
                    String url = remoteMessage.getData().get("image");
                    String iconUrl = remoteMessage.getData().get("icon");
                    String openID = remoteMessage.getData().get("open_id");

                    // Both downloads block the calling thread. Each returns null on failure,
                    // including when the key is absent and the URL is null.
                    image = downloadBitmap(url);
                    icon = downloadBitmap(iconUrl);

                    showNotification(message, desc, image, icon, openID);
                } else if (action.equals("2")) {

                    String message = remoteMessage.getData().get("message");
                    String url = remoteMessage.getData().get("image");
                    String desc = remoteMessage.getData().get("description");
                    String iconUrl = remoteMessage.getData().get("icon");
                    String openID = remoteMessage.getData().get("open_id");

                    image = downloadBitmap(url);
                    icon = downloadBitmap(iconUrl);

                    showNotification(message, desc, image, icon, openID);

                } else {

                    // Any other action uses a fixed launcher-icon URL and an open_id of "0"
                    // instead of reading them from the message.
                    String message = remoteMessage.getData().get("message");
                    String desc = remoteMessage.getData().get("description");
                    String url = remoteMessage.getData().get("image");
                    String openID = "0";

                    image = downloadBitmap(url);
                    String iconaplikasi = "http://media.example/ic_launcher.png";
                    icon = downloadBitmap(iconaplikasi);
                    showNotification(message, desc, image, icon, openID);
                }

            }

            // Checked whether or not the data map was empty; the notification payload is only
            // logged, never shown here.
            if (remoteMessage.getNotification() != null) {
                Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification());
            }
        }
    }

    /**
     * Builds and posts one notification. The title and body become its text, styleImage the
     * expanded big picture and bitmap the large icon. A tap opens OpenNotification carrying
     * open_id and the current action.
     */
    private void showNotification(String title, String body, Bitmap styleImage, Bitmap bitmap,
                                  String openID) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Seconds since the epoch, later reduced modulo Integer.MAX_VALUE to fit an int. For
        // example, 1,700,000,000 is already below 2,147,483,647 and stays unchanged.
        long timemilis = new Date().getTime();
        long time = timemilis / 1000;

        Intent intent = new Intent(this, OpenNotification.class); // open tujuan
        // CLEAR_TOP finishes any activities above an existing OpenNotification in the task instead
        // of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("open_id", openID);
        intent.putExtra("action", action);

        // The seconds value serves as the request code, so notifications from different seconds
        // get separate PendingIntents; FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (time % Integer.MAX_VALUE),
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android O and later this id must match the channel created below, or the notification
        // is not displayed.
        String channelId = "drakorid_notif_default";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_movie)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(styleImage)).setAutoCancel(true)
                .setColor(resolveColor(this, R.color.colorPrimaryDark))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        // Runs on every notification. Creating a channel whose id already exists leaves its
        // user-set importance and behaviour as they are.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, "My Notifications", importance);
            channel.setDescription("Channel Default Media App");
            // Configure the notification channel.
            channel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            channel.setLightColor(Color.RED);
            // Pattern in milliseconds: no delay, vibrate for 1000, pause for 500, vibrate for
            // 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            mNotificationManager.createNotificationChannel(channel);
        }

        // Uses the same seconds-based id as the PendingIntent, so a second notification in the
        // same second replaces the first.
        mNotificationManager.notify((int) (time % Integer.MAX_VALUE), mBuilder.build());
    }

    /**
     * Fetches and decodes an image on the calling thread. Any exception, such as a null or
     * malformed URL or an unreachable host, yields null, and decodeStream itself returns null for
     * data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream input = conn.getInputStream();

            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after decodeStream has read the stream, on both the success and failure paths.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Reads a color resource with Context.getColor from API 23 (M) on, and with the older
     * Resources.getColor on earlier versions.
     */
    public static int resolveColor(Context ctx, int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ctx.getColor(color)
                : ctx.getResources().getColor(color);

    }

}
