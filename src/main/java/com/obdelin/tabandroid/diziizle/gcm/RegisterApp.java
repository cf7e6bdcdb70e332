/*
 * Registers the device with GCM on an AsyncTask background thread and reports the result. The
 * resulting registration id, together with email, device and sdk, is sent by HTTP GET to a link
 * read from SharedPrefSet under key "57". The id and these details are then saved in the
 * SharedPreferences file named after MainActivity. The send happens before the save, and both are
 * skipped if registration throws IOException, in which case the returned message starts with
 * "Error :". onPostExecute logs whichever message doInBackground returned.
 */
package com.obdelin.tabandroid.diziizle.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdelin.tabandroid.diziizle.MainActivity;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RegisterApp extends AsyncTask<Void, Void, String> {
    private static final String TAG = "Dizi İzle";
    final String PROJECT_ID = "YOUR_GCM_SENDER_ID"; //PROJE NUMARASI
    GoogleCloudMessaging gcm;
    Context ctx;
    String regid = null;
    private String email;
    private String device;
    private int appVersion;
    int sdk;

    public RegisterApp(Context ctx, GoogleCloudMessaging gcm, int appVersion, String emailid,String device,int sdk) {
        this.ctx = ctx;
        this.gcm = gcm;
        this.appVersion = appVersion;
        this.email = emailid;
        this.device = device;
        this.sdk = sdk;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... arg0) {
        String msg = "";
        try {
            // Falls back to the shared instance when the constructor received null.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(ctx);
            }
            // Blocking network call, which is why it sits in doInBackground. It throws IOException
            // on failure, skipping both steps below.
            regid = gcm.register(PROJECT_ID);
            // the registration id itself is not put into the log message
            msg = "Registration ID received";

            // Send errors are caught inside sendRegistrationIdToBackend, so the id is stored even
            // if the server call fails.
            sendRegistrationIdToBackend(ctx);
            storeRegistrationId(ctx, regid);

        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    private void storeRegistrationId(Context ctx, String regid) {
        // The file name is MainActivity's simple name, so any code reading these keys must open
        // that same file.
        final SharedPreferences prefs = ctx.getSharedPreferences(MainActivity.class.
                getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putString("email", email);
        editor.putString("device", device);
        editor.putInt("sdk", sdk);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    // make a call to the url, which will save the registration Id in our server
    // so that we can use this regId and send push notifications
    private void sendRegistrationIdToBackend(Context context) {
        URI url = null;
        try {
            // An absent key yields "", leaving only the query string as the URI.
            String link = new SharedPrefSet(context).getString("57", "");
            // Only spaces are escaped here, for example "Galaxy Tab" becomes "Galaxy%20Tab". Email
            // goes through Uri.encode instead. Because the field itself is reassigned and storing
            // runs afterwards, the stored "device" value keeps the %20 form.
            device=device.replace(" ","%20");
            url = new URI(link + "?email=" + Uri.encode(email) + "&regId=" + regid +"&device=" + device +"&sdk="+sdk);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet();
        request.setURI(url);

        try {
            // The response is neither read nor checked. Only exceptions are printed.
            httpclient.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Logs the status message from doInBackground at verbose level under TAG.
        Log.v(TAG, result);
    }
}
