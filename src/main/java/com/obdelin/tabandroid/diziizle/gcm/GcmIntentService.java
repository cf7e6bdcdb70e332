/*
 * Handles GCM intents on the IntentService worker thread, dispatching on the "islem_code" string
 * extra. Code 2 posts an update notification when the pushed versiyon_code is higher than
 * GetVersion's value. Code 1 stores a flag and message in preferences. Code 3 downloads an image
 * and posts a picture notification for a new post. Inside each code the GCM message type picks the
 * action: send-error and deleted types produce a notification for code 2 and a toast for codes 1
 * and 3. Tapping an update notification starts VersiyonUpdateIntentService with the apk name.
 * New-post notifications open MainActivity and take their ids from a static counter.
 */
package com.obdelin.tabandroid.diziizle.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdelin.tabandroid.diziizle.GetVersion;
import com.obdelin.tabandroid.diziizle.MainActivity;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.versiyonupdate.VersiyonUpdateIntentService;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class GcmIntentService extends IntentService {
    /**
     * Every update notification is posted under this fixed id, so a new one replaces the one
     * already shown.
     */
    public static final int VERSİYON_NOTIFICATION_ID = 1;
    public static final int YENI_DIZI_NOTIFICATION_ID = 2;

    private static final String NOT = "NOT";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Static, so it is shared by every instance in the process and restarts from 0 with the
     * process. incrementAndGet makes the ids 1, 2, 3 and so on.
     */
    private final static AtomicInteger notificationIdCounter = new AtomicInteger(0);

    public GcmIntentService() {
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        String islem_code = intent.getExtras().getString("islem_code");
        // TextUtils.isEmpty is true for both null and "", so a message without islem_code skips
        // all handling below.
        if (!TextUtils.isEmpty(islem_code)){
            // A non-numeric value such as "abc" throws NumberFormatException, which is not caught
            // here. "2" parses to 2.
            int islem_code_int = Integer.valueOf(islem_code);

            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types,
             * just ignore any message types you're not interested in, or
             * that you don't recognize.
             * */
            if (islem_code_int == 2) {
                String apkName = intent.getExtras().getString("apkName");
                // Parsed before the message type is checked, so even an error-type message with
                // code 2 needs a numeric versiyon_code.
                int newVersiyonCode = Integer.valueOf(intent.getExtras().getString("versiyon_code"));
                String notification_message = intent.getExtras().getString("notification_message");
                if (!bundle.isEmpty()) { // has effect of unparcelling Bundle
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                            .equals(messageType)) {
                        // Error messages go through the same notification path, carrying the apk
                        // name and replacing any pending update notification.
                        sendNotification("Send error: " + bundle.toString(),apkName,this);
                    }
                    else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                            .equals(messageType)){
                        sendNotification("Deleted messages on server: "+ bundle.toString(),apkName,this);
                    }
                    // If it's a regular GCM message, do some work.
                    else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                            .equals(messageType)){
                        // The notification is posted only when the pushed code is strictly greater
                        // than this value. For example, 15 against 14 posts, and 14 against 14
                        // posts nothing.
                        int oldVersiyonCode = GetVersion.getApplicationVersionCode(this);
                        //versiyon güncellendi ise mesaj gönder
                        if(newVersiyonCode > oldVersiyonCode) {
                            sendNotification(notification_message, apkName, this);
                        }
                    }
                }
            }
            else  if (islem_code_int == 1) {
                String notification_message = intent.getExtras().getString("notification_message");
                String control = intent.getExtras().getString("control");
                // Only the exact strings "true" and "false" are accepted. Values like "TRUE" or
                // null skip the branch, whereas Boolean.parseBoolean alone would have turned them
                // into false.
                if (TextUtils.equals(control, "true") || TextUtils.equals(control, "false")) {
                    boolean isControl = Boolean.parseBoolean(control); //true and false
                    if (!bundle.isEmpty()) { // has effect of unparcelling Bundle
                        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                                .equals(messageType)) {
                            Toast.makeText(this, "Send error: " + bundle.toString(), Toast.LENGTH_SHORT).show();
                        }
                        else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                                .equals(messageType)){
                            Toast.makeText(this, "Deleted messages on server: " + bundle.toString(), Toast.LENGTH_SHORT).show();
                        }
                        else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                                .equals(messageType)){
                            // Stored whether isControl is true or false. In contrast, code 3 below
                            // only notifies when it is true.
                            setNotInShared(isControl,notification_message,this);
                        }
                    }
                }
            }
            else  if (islem_code_int == 3) {
                String postTitle = intent.getExtras().getString("post_title");
                String ID = intent.getExtras().getString("ID");
                String diziID = intent.getExtras().getString("dizi_id");
                String imageLink = intent.getExtras().getString("image_link");
                String control = intent.getExtras().getString("control");
                if (TextUtils.equals(control, "true") || TextUtils.equals(control, "false")) {
                    boolean isControl = Boolean.parseBoolean(control); //true and false
                    if (!bundle.isEmpty()) { // has effect of unparcelling Bundle
                        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                                .equals(messageType)) {
                            Toast.makeText(this, "Send error: " + bundle.toString(), Toast.LENGTH_SHORT).show();
                        }
                        else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                                .equals(messageType)){
                            Toast.makeText(this, "Deleted messages on server: " + bundle.toString(), Toast.LENGTH_SHORT).show();
                        }
                        else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                                .equals(messageType) && isControl){
                            try {
                                // An IOException from the image download is printed and swallowed,
                                // and no notification is posted for that message.
                                sendNotifyForNewPost(postTitle,ID,diziID,imageLink,this);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg,String apkName,Context context) {
        // Looks up the system NotificationManager each time and stores it in the field that
        // sendNotifyForNewPost also assigns.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        //Ek olarak intent in içine aktarma ile alabilmemiz için apk_name i mesajla gelemesini bekliyoruz.
        Intent intent = new Intent(context,VersiyonUpdateIntentService.class);
        intent.putExtra("apk_name",apkName);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this service intent
        // and replaces its extras. So after several messages, the notification carries the latest
        // apk_name.
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle("Dizi İzle")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().
                                        bigText(msg))
                        .setContentText(msg)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(VERSİYON_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Writes the boolean under "NOT-CHECK" and the message under the "NOT" key through
     * SharedPrefSet.
     */
    private void setNotInShared(boolean notCode,String msg,Context context){
        SharedPrefSet sharedPrefSet = new SharedPrefSet(context);
        sharedPrefSet.putBoolean("NOT-CHECK",notCode);
        sharedPrefSet.putString(NOT, msg);
    }

    private void sendNotifyForNewPost(String postTitle,String ID,String diziID,String imageLink,Context context) throws IOException {
        // Replaces only this one entity-encoded word with its plain form. Any other entities in
        // the title are left as they are.
        String s = postTitle.replace("B&ouml;l&uuml;m","Bölüm");
        // Defaults to 0 when the preference is absent. Only 0 leads to a notification, although
        // the image below is fetched for every value.
        int bildirimTipi = new SharedPrefSet(context).getInt("BILDIRIM-TIPI", 0);
        Bitmap image;
        if (!TextUtils.isEmpty(imageLink)) {
            URL url = new URL(imageLink);
            // The download runs synchronously on the worker thread. decodeStream returns null for
            // data it cannot decode, and that null is then passed to bigPicture.
            image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
        }
        else{
             // A bundled drawable is used when the message carries no image link, null or "".
             image = BitmapFactory.decodeResource(context.getResources(),R.drawable.yok_300x450);
        }
        if (bildirimTipi==0) {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with flags 0 means every new-post notification shares one
            // PendingIntent that opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(s)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText("Eklenmiştir."))
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    ;
            mBuilder.setContentIntent(contentIntent);

            // A fresh id from the counter lets each new-post notification stay listed instead of
            // replacing the previous one.
            mNotificationManager.notify(getID(), mBuilder.build());

        }
    }

    public static int getID() {
        return notificationIdCounter.incrementAndGet();
    }

}
