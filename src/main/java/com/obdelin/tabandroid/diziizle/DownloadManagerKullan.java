package com.obdelin.tabandroid.diziizle;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/**
 * Hands a video (and its subtitle, when there is one) to Android's DownloadManager. The files go
 * to the app's external Download folder.
 */
public class DownloadManagerKullan {

    public DownloadManagerKullan(Activity activity, String link, String qualityName, String isim,
                                 String cookie, String videoIsmi, String altyaziLink) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String dosyaIsmi = dosyaIsmi(isim + " " + qualityName);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        // The MAIL source only serves the video with its cookie.
        if (!TextUtils.isEmpty(cookie)) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(isim);
        request.setDescription(videoIsmi + " " + qualityName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, dosyaIsmi + ".mp4");
        downloadManager.enqueue(request);

        if (!TextUtils.isEmpty(altyaziLink)) {
            DownloadManager.Request altyaziRequest = new DownloadManager.Request(Uri.parse(altyaziLink));
            altyaziRequest.setTitle(isim);
            altyaziRequest.setDescription(videoIsmi);
            // Same name as the video, so players pick the subtitle up.
            altyaziRequest.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, dosyaIsmi + ".srt");
            downloadManager.enqueue(altyaziRequest);
        }
    }

    // Characters a file name may not hold become "_".
    private static String dosyaIsmi(String isim) {
        return isim.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }
}
