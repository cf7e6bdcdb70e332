/*
 * Blocking HTTP helpers: two ways to GET a URL and parse its body as a JSON object, plus several
 * form POSTs whose target URLs are read from shared preferences under numeric keys. Every method
 * does its network I/O on the calling thread, so callers run it on a worker thread, as the list
 * fragment does with an AsyncTask. Failures are reported by posting a ShowToast to a Handler bound
 * to the constructing thread. That happens only when activity is non-null, and the one-argument
 * constructor never sets it.
 */
package com.obdelin.tabandroid.diziizle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HTMLoku {
    /**
     * Static, so the stream and the last body text are shared by all instances and calls.
     */
    private static InputStream is = null;
    private static String json = "";
    private Context context;
    private Handler handler;
    private SharedPrefSet sharedPrefSet;
    private Activity activity;

    public HTMLoku(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // new Handler() binds to the current thread's Looper, so instances must be built on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(activity);
    }

    public HTMLoku(Context context) {
        this.context = context;
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(context);
    }

    /**
     * GETs the URL with spaces turned into %20, joins the body's lines without separators, and
     * returns the parsed object. It returns null when reading fails or the text is not a JSON
     * object. Example: "a b?x=1" becomes "a%20b?x=1".
     */
    public JSONObject readFromJson(String url) {
        JSONObject jObj = null;
        // Making HTTP request
        try {
            String url1 = url.replace(" ", "%20");
            HttpParams httpParameters = new BasicHttpParams();
            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpGet httpGet = new HttpGet(url1);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // convert response to string
        try {
            BufferedReader reader = null;
            StringBuffer sb;


            // readLine strips line endings, so text split across lines is joined directly.
            reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            json = sb.toString();

        } catch (Exception e) {
            // No body from an earlier call is taken for this one's.
            json = null;
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), context));
        }
        // try parse the string to a JSON object
        try {
            // Parse errors are swallowed, which leaves jObj null.
            if (json != null){
                jObj = new JSONObject(json);
            } else {
                jObj = null;
            }
        } catch (JSONException e) {

        }
        return jObj;
    }


    /**
     * Works like readFromJson but goes through URLConnection and leaves spaces as they are. If the
     * connection cannot be opened, yc stays null, the read step fails into its catch, and null is
     * returned.
     */
    public JSONObject readFromJson1(String url) {
        JSONObject jObj = null;
        URLConnection yc = null;
        // Making HTTP request
        try {
            URL link = new URL(url);
            yc = link.openConnection();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // convert response to string
        try {
            BufferedReader reader = null;
            StringBuffer sb;


            reader = new BufferedReader(new InputStreamReader(
                    yc.getInputStream(), "UTF-8"), 8);
            sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            json = sb.toString();

        } catch (Exception e) {
            json = null;
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }
        // try parse the string to a JSON object
        try {
            if (json != null){
                jObj = new JSONObject(json);
            } else {
                jObj = null;
            }
        } catch (JSONException e) {

        }
        return jObj;
    }

    /**
     * POSTs json_fav, email and code to the URL stored under key "80". It returns the body text,
     * or null on any IOException, which also covers encoding and protocol errors.
     */
    public String favIslem(String json, String email, String code) {

        String result = null;
        InputStream inputStream = null;
        try {
            // The JSON is percent-encoded here and form-encoded again by the entity, so the server
            // sees it percent-encoded once after normal form decoding.
            String json1 = URLEncoder.encode(json, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            String url = sharedPrefSet.getString("80", "");
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePair = new ArrayList<>(2);

            nameValuePair.add(new BasicNameValuePair("json_fav", json1));
            nameValuePair.add(new BasicNameValuePair("email", email));
            nameValuePair.add(new BasicNameValuePair("code", code));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();


            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        } catch (IOException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        } finally {
            try {
                // The stream is closed on every path, and errors from closing are ignored.
                if (inputStream != null) inputStream.close();
            } catch (Exception squish) {
            }
        }

        return result;

    }

    /**
     * POSTs ID, email, code, post_title and cat to the URL stored under key "81" and ignores the
     * response; errors produce a toast only when an activity was given.
     */
    public void dahaSonraIzleIslem(String id, String email, String code, String post_title, String cat) {

        try {
            // The title is percent-encoded here and then form-encoded, as with the favourites
            // JSON.
            String title = URLEncoder.encode(post_title, "UTF-8");

            HttpClient httpClient = new DefaultHttpClient();
            String url = sharedPrefSet.getString("81", "");
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePair = new ArrayList<>(2);

            nameValuePair.add(new BasicNameValuePair("ID", id));
            nameValuePair.add(new BasicNameValuePair("email", email));
            nameValuePair.add(new BasicNameValuePair("code", code));
            nameValuePair.add(new BasicNameValuePair("post_title", title));
            nameValuePair.add(new BasicNameValuePair("cat", cat));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            httpClient.execute(httpPost);


        } catch (IOException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }


    }

    /**
     * POSTs bolum_id to the URL stored under key "6" and discards the response.
     */
    public void postDataForViews(String bolumId) {

        HttpClient httpClient = new DefaultHttpClient();
        String url = sharedPrefSet.getString("6", "");
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nameValuePair = new ArrayList<>(2);
        nameValuePair.add(new BasicNameValuePair("bolum_id", bolumId));
        try {
            // If encoding fails, the request is still sent, without a body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }

        try {
            httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        } catch (IOException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }

    }


    /**
     * Sends bolum_id, bolum_ismi, code and email to the URL stored under key "5" and returns
     * nothing.
     */
    public void postDataForIzlenme(String bolumId, String bolumIsmi, String code, String email) {

        HttpClient httpClient = new DefaultHttpClient();
        String url = sharedPrefSet.getString("5", "");
        // Example: "3. Bölüm" becomes "3. Bolum"; other non-ASCII letters are left unchanged.
        String bolumIsmiNew = bolumIsmi.replace("Bölüm", "Bolum");
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nameValuePair = new ArrayList<>(2);
        nameValuePair.add(new BasicNameValuePair("bolum_id", bolumId));
        nameValuePair.add(new BasicNameValuePair("bolum_ismi", bolumIsmiNew));
        nameValuePair.add(new BasicNameValuePair("code", code));
        nameValuePair.add(new BasicNameValuePair("email", email));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }

        try {
            httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        } catch (IOException e) {
            if(activity!=null)
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
        }

    }



}
