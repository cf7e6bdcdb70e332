/*
 * Shows a non-cancelable update prompt and offers a helper that opens the system uninstall screen
 * for this app's package. When the user confirms, the dialog fetches JSON through HTMLoku, walks
 * its "dlink" array, and then always starts VersiyonUpdateIntentService with a fixed apk name
 * before finishing the activity. The exit button only finishes the activity. Callers pass both a
 * Context and an Activity: the context builds the dialog and the service intent, while the
 * activity starts the service and is finished.
 */
package com.obdelin.tabandroid.diziizle.bildirimler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obdelin.tabandroid.diziizle.HTMLoku;
import com.obdelin.tabandroid.diziizle.versiyonupdate.VersiyonUpdateIntentService;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialogs {
    public static void alertForVersion(final Context context,final Activity activity){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Update Version");

        // set dialog message
        alertDialogBuilder
                .setMessage("Yeni versiyon yayındadır. Kurmak için tıklayınız.Bilinmeyen kaynaklar seçeneği işaretli değil ise kurulum yapılamayacaktır.")
                .setCancelable(false)
                .setPositiveButton("Kurulumu Yap", new DialogInterface.OnClickListener() {
                    // Runs when the positive button is pressed. The JSON step cannot stop the
                    // install, because the service start below follows whatever the JSON step
                    // does.
                    public void onClick(DialogInterface dialog, int id) {

                        // readFromJson may yield null. In that case the whole parsing block is
                        // skipped and execution goes straight to starting the service.
                        JSONObject json = new HTMLoku(activity).readFromJson("http://downloads.example/Linkler/download-link.php");
                        if(json !=null) {
                            try {
                                JSONArray jsonArray = json.getJSONArray("dlink");
                                // The array is traversed only when its first element is not the
                                // string "false". An empty array makes getString(0) throw
                                // JSONException. A first element that is some other string makes
                                // getJSONObject(0) throw. Both cases land in the catch below.
                                if (!jsonArray.getString(0).equals("false")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject altJsonObject = jsonArray.getJSONObject(i);

                                        Iterator<String> altIterator = altJsonObject.keys();
                                        while(altIterator.hasNext()) {
                                            String key = altIterator.next();
                                            altJsonObject.getString(key);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Parsing errors are printed and swallowed, so the update service
                                // still starts afterwards.
                                e.printStackTrace();
                            }
                        }
                        // The service receives the apk name through the "apk_name" extra, the same
                        // key GcmIntentService uses in its update notification.
                        Intent intent = new Intent(context, VersiyonUpdateIntentService.class);
                        intent.putExtra("apk_name", "DiziTAB.apk");
                        activity.startService(intent);
                        // The started service is not bound to this activity, so finishing the
                        // activity here does not stop the service.
                        activity.finish();
                    }
                })
                .setNegativeButton("Çıkış",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, close the activity
                        activity.finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Opens the system uninstall confirmation for the package named in the URI. The user still has
     * to confirm there.
     */
    public static void delete(Context context){
        Uri packageURI = Uri.parse("package:com.obdelin.tabandroid.diziizle");
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

}
