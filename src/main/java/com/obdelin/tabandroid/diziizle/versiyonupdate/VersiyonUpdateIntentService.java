/*
 * Runs on the service's worker thread: onHandleIntent resolves a download link with apkLinki,
 * streams it to a file with indir, and fires the installer intent only after a complete HTTP 200
 * download. A missing name or any I/O failure ends the call with no installer shown.
 */
package com.obdelin.tabandroid.diziizle.versiyonupdate;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.obdelin.tabandroid.diziizle.HTMLoku;
import com.obdelin.tabandroid.diziizle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK named by the extra "apk_name" and opens the installer for it. The link
 * comes from the download host's list ("dlink": objects of name -> link, as
 * bildirimler/AlertDialogs reads it), whose address is the setting R.string.versiyon_link; a name
 * not in the list is fetched from the list's folder.
 */
public class VersiyonUpdateIntentService extends IntentService {
    public VersiyonUpdateIntentService() {
        super("VersiyonUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkName = intent.getStringExtra("apk_name");
        if (apkName == null) {
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // An earlier file of the same name is overwritten by the download.
        File apk = new File(dir, apkName);
        try {
            indir(apkLinki(apkName), apk);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    private String apkLinki(String apkName) {
        String downloadLink = getString(R.string.versiyon_link);
        JSONObject json = new HTMLoku(this).readFromJson(downloadLink);
        if (json != null) {
            try {
                JSONArray jsonArray = json.getJSONArray("dlink");
                // A first element of "false" means there is no list; an empty array throws here
                // and falls through to the folder link.
                if (!jsonArray.getString(0).equals("false")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject altJsonObject = jsonArray.getJSONObject(i);
                        // The first object that holds the name wins.
                        if (altJsonObject.has(apkName)) {
                            return altJsonObject.getString(apkName);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadLink.substring(0, downloadLink.lastIndexOf('/') + 1) + apkName;
    }

    private void indir(String link, File apk) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            // Any status other than 200 aborts before the output file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + link);
            }
            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(apk);
            try {
                byte[] data = new byte[4096];
                int count;
                while ((count = is.read(data)) != -1) {
                    fos.write(data, 0, count);
                }
            } finally {
                fos.close();
                is.close();
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
    }
}
