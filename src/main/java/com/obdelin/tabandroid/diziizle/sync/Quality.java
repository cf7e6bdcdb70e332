/*
 * Turns one video source entry (a name holding host tokens, an episode id and a page link) into a
 * list of playable quality links, then lets the user pick one to watch or download. The
 * constructor records which tokens appear in the name. doInBackground takes the first matching
 * branch and either fetches a page or API on the calling thread, or queues a Volley request whose
 * listener finishes the job. Branches that collect links fill the shared qualityList and hand it
 * to onPostExecute, which shows a choice dialog whose buttons open the in-app player, an external
 * player or the download manager. The YTUBE and BROWSER cases leave for another activity instead,
 * and failures post a toast and stop the progress bar.
 */
package com.obdelin.tabandroid.diziizle.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.android.publish.StartAppAd;
import com.obdelin.tabandroid.diziizle.ActivityVideo;
import com.obdelin.tabandroid.diziizle.DownloadManagerKullan;
import com.obdelin.tabandroid.diziizle.HTMLoku;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.YoutubePlayer;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.Keys;
import com.obdelin.tabandroid.diziizle.items.VideoItems;
import com.obdelin.tabandroid.diziizle.response.CustomStringRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quality {

	/**
	 * Intent extra names, plus the package and activity names of an external video player. The
	 * external-player intent built in onPostExecute passes its headers under the literal
	 * "headers", which is the same value as EXTRA_HEADERS.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SUBTITLES = "subs";
	public static final String EXTRA_SUBTITLES_ENABLE = "subs.enable";
	public static final String EXTRA_VIDEO_LIST = "video_list";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_RETURN_RESULT = "return_result";
	public static final String EXTRA_DECODE_MODE = "decode_mode";
	public static final String EXTRA_HEADERS = "headers";
	public static final String RESULT_VIEW = "com.mxtech.intent.result.VIEW";
	public static final String MXVP_PRO = "com.mxtech.videoplayer.pro";
	public static final String MXVP = "com.mxtech.videoplayer.ad";
	public static final String MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen";
	public static final String MXVP_PLAYBACK_CLASS ="com.mxtech.videoplayer.ad.ActivityScreen";
	/**
	 * mIsim is the display title given to players and downloads. mVideoIsmi is the source name
	 * whose tokens pick the branch. mId is the episode id sent to the APIs. mIframeLink is the
	 * page or API address, which the MAIL branch rewrites in place.
	 */
	private String mIframeLink,mIsim,mVideoIsmi,mId;
	private Activity mActivity;
	/**
	 * Bound to the main looper, so toasts posted through it run on the UI thread whichever thread
	 * altyaziyiAl and onPostExecute run on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SharedPrefSet sharedPrefSet;
	private SmoothProgressBar progressBar;
	/**
	 * Static and shared by all instances. It holds the "name=value" cookie that getCookie
	 * extracts, which is then sent with in-app playback and downloads. The constructor empties it
	 * so that a cookie from an earlier source is not reused.
	 */
	private static String COOKIESON="";
	int socketTimeout = 15000;//15 seconds
	/**
	 * Volley policy for the VK and share-group page requests: one attempt with a 15-second timeout
	 * and zero retries, so a slow page reaches the error listener after that single attempt.
	 */
	private RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	private String adph;
	String altyaziLink;
	private StartAppAd startAppAd;

	//Video Format Türleri
	private int vkIndex;
	/**
	 * These ints, like vkIndex above, hold the position of a host token in the video name, or -1
	 * when it is absent. Only the -1 test is ever used, so they act as flags. Because the match is
	 * by substring, one name can raise several flags, and the branch order in doInBackground
	 * decides which one counts.
	 */
	private int ytubeIndex;
	private int dailyIndex;
	private int myVideoIndex;
	private int cloudyIndex;
	private int rajIndex;
	private int veterokIndex;
	private int mailIndex;
	/**
	 * Static, so every instance reads the value set by the most recent constructor. It decides the
	 * subtitle fetch, the in-app player choice and whether videoAc passes the subtitle link.
	 */
	static int HQ;
	/**
	 * Parallel arrays filled by onPostExecute from the result list. Index i of each describes the
	 * same choice, and the dialog's selected index reads from both.
	 */
	String[] qualityLinkList;
	String[] qualityNameList;
	private List<VideoItems>qualityList;
	private int vodlockerIndex;
	private int share;
	private int vidspt;
	private int isharedIndex;
	private int allmyIndex;
	private int filehoot;
	private int vshare;
	private int google;
	private int hutIndex;
	private int dgnIndex;
	private int pclIndex;
	//Genel değiştirgeler
	int SDK_INT = android.os.Build.VERSION.SDK_INT; // Kullanıcının işletim sistemini saptıyoruz
	/**
	 * Index of the chosen dialog row. It starts at 0, matching the row the dialog pre-checks, and
	 * changes only when a row is clicked.
	 */
	int selectedQualityIndex = 0;
	private VolleySingleton volleySingleton;
	private RequestQueue requestQueue;
	private JsonObjectRequest jsObjRequest;

	/**
	 * Stores the inputs and computes every token flag once; nothing is fetched here. The ad object
	 * is shown when a player starts on HONEYCOMB and later. The progress bar is started by
	 * doInBackground and stopped by whichever path ends the lookup.
	 */
	public Quality(StartAppAd add, Activity activity, String isim , String id,String videoIsmi, String iframeLink, SmoothProgressBar progressBar){
		mActivity = activity;
		this.progressBar = progressBar;
		sharedPrefSet = new SharedPrefSet(mActivity);
		mIframeLink=iframeLink;
		mVideoIsmi=videoIsmi;
		mId=id;
		mIsim=isim;
		// Only the display title changes, e.g. "Dizi 3. Bölüm" becomes "Dizi 3. Bolum". mVideoIsmi
		// keeps its original text for token tests and API queries.
		mIsim=mIsim.replace("Bölüm", "Bolum");
		volleySingleton = VolleySingleton.getInstance();
		requestQueue = volleySingleton.getRequestQueue();
		startAppAd = add;
		COOKIESON ="";//Cookie değişkeni boşaltılsın
		adph=sharedPrefSet.getString("6","");
		//Video Format Türleri
		vkIndex = videoIsmi.indexOf("VK");
		ytubeIndex = videoIsmi.indexOf("YTUBE");
		dailyIndex = videoIsmi.indexOf("DAILY");
		myVideoIndex = videoIsmi.indexOf("MYVIDEO");
		cloudyIndex = videoIsmi.indexOf("CLOUDY");
		rajIndex = videoIsmi.indexOf("RAJ");
		veterokIndex = videoIsmi.indexOf("VETEROK");
		mailIndex = videoIsmi.indexOf("MAIL");
		HQ =  videoIsmi.indexOf("HQ");
		vodlockerIndex =  videoIsmi.indexOf("VODLOCKER");
		share = videoIsmi.indexOf("SHARED2");
		vidspt = videoIsmi.indexOf("VIDSPOT");
		isharedIndex = videoIsmi.indexOf("ISHARED");
		allmyIndex = videoIsmi.indexOf("ALLMY");
		filehoot = videoIsmi.indexOf("FILEHOOT");
		vshare = videoIsmi.indexOf("VSHARE");
		google = videoIsmi.indexOf("GOOGLE");
		hutIndex = videoIsmi.indexOf("HUT");
		dgnIndex = videoIsmi.indexOf("DGN");
		pclIndex = videoIsmi.indexOf("PCL");
	}

	/**
	 * Builds the success callback for the VK and share-group requests. It does the work the
	 * synchronous branches leave to the end of doInBackground: it turns every match of the pattern
	 * in the page into a choice and calls onPostExecute itself, because the request was only
	 * queued there.
	 */
	private Response.Listener<String> createStringRequestListener(final Pattern pattern){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Matcher matcher = pattern.matcher(response);
				// The first find only checks whether any match exists. reset rewinds the matcher
				// so the loop below starts again from the first match instead of skipping it.
				boolean control = matcher.find();
				matcher.reset();
				if (control) {//Varsa bulduğumuz linki kullanacağız
					while (matcher.find()) {
						String qualityLinki = matcher.group(1);
						if(vkIndex != -1){
							// The label is the three characters before ".mp4", e.g.
							// ".../v.720.mp4" gives "720". A link without ".mp4" there (or with it
							// earlier than index 3) is labelled "Auto", as the other hosts' links.
							int mp4Index = qualityLinki.indexOf(".mp4");
							String qualityIsmi= mp4Index < 3 ? "Auto" : qualityLinki.substring(mp4Index - 3, mp4Index);
							VideoItems videoItems = new VideoItems(qualityIsmi,qualityLinki);
							qualityList.add(videoItems);
						}
						else if(vodlockerIndex != -1 || allmyIndex != -1 || share != -1 || vidspt!= -1 || isharedIndex != -1 || filehoot != -1 || vshare != -1){
							String qualityIsmi= "Auto";
							VideoItems videoItems = new VideoItems(qualityIsmi,qualityLinki);
							qualityList.add(videoItems);
						}
					}
					onPostExecute(qualityList);
				}
				else{
					// No match means the page has no recognisable link, so it takes the same error
					// path as a failed request.
					createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
				}
			}
		};
	}

	/**
	 * Returns an error callback that posts a connection-problem toast and stops the progress bar.
	 * The synchronous branches also invoke it directly, with an empty VolleyError, to report their
	 * failures. The local Handler takes the calling thread's Looper, so this method must run on a
	 * thread that has one, or the Handler constructor throws.
	 */
	private Response.ErrorListener createStringRequestErrorListener(final String text){
		Handler handler = new Handler();
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.post(new ShowToast(mActivity.getString(R.string.connection_problem), mActivity));
				progressBar.progressiveStop();
			}
		};
	}

	/**
	 * Queues a request for mIframeLink on the shared Volley queue and returns at once. The page
	 * later reaches createStringRequestListener with the given pattern, which must capture the
	 * link in group 1.
	 */
	private void getCustomStringRequest(final Pattern pattern){
		CustomStringRequest customStringRequest = new CustomStringRequest(mIframeLink,null,createStringRequestListener(pattern), createStringRequestErrorListener(mActivity.getString(R.string.connection_problem)));
		customStringRequest.setRetryPolicy(policy);
		requestQueue.add(customStringRequest);
	}
	/**
	 * Picks one branch by the first token present, in this order: VK, MAIL, share group, YTUBE,
	 * MYVIDEO, CLOUDY/RAJ/HUT, DAILY, VETEROK. If none is present it falls back to BROWSER or the
	 * site API. For HQ names, subtitles are fetched first. The URLConnection reads here block the
	 * calling thread. qualityList is recreated on each call, so items from an earlier call never
	 * reach this dialog.
	 */
	public void doInBackground() {
		progressBar.progressiveStart();
		qualityList = new ArrayList<VideoItems>();
		Pattern pattern=null;
		//Video HQ Kaynak Kontrolü
		if(HQ != -1){
			//Alt Yazı Mevcutsa al
			altyaziyiAl(mId, sharedPrefSet);
		}
		/* **************************** VK ****************************************/
		if(vkIndex != -1){
			// Only the regex is set here; the links and their quality labels come from the
			// asynchronous listener.
			pattern = Pattern.compile("<source src=\"(.*?)\"");
			getCustomStringRequest(pattern);
		}
		/* **************************** MAIL ****************************************/
		else if(mailIndex != -1){
			// Turns the embed page address into its JSON form, e.g. ".../embed/abc.html" becomes
			// ".../abc.json". Both replacements apply to every occurrence in the link.
			mIframeLink = mIframeLink.replace("embed/","").replace(".html",".json");
			try{
				URL url = new URL(mIframeLink);
				URLConnection uc = url.openConnection();
				uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uc.getInputStream()));
				String line;
				StringBuilder returnVal= new StringBuilder();

				while((line = in.readLine()) != null) {
					returnVal.append(line);
					returnVal.append("\n");
				}
				JSONObject jsonObject = new JSONObject(returnVal.toString());

				if(jsonObject!=null) {
					try {
						// Each element of "videos" yields one choice: "key" is the label and
						// "url", once URL-decoded, is the link. A missing array or field throws
						// JSONException and goes to the error path.
						JSONArray videoQualityLinksJsonArray = jsonObject.getJSONArray("videos");
						if(videoQualityLinksJsonArray!=null) {
							for (int i = 0; i < videoQualityLinksJsonArray.length(); i++) {
								JSONObject videoJsonObject = videoQualityLinksJsonArray.getJSONObject(i);
								String qualityIsmi = videoJsonObject.getString("key");
								String qualityLinki = videoJsonObject.getString("url");
								qualityLinki = URLDecoder.decode(qualityLinki, "UTF-8");
								VideoItems videoItems = new VideoItems(qualityIsmi, qualityLinki);
								qualityList.add(videoItems);
							}
						}else{
							createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
						}
					}catch (JSONException e){
						createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
					}
				}else{
					createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
				}
			}
			catch (Exception e){
				createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
			}
		}

		else if(vodlockerIndex != -1 || allmyIndex != -1 || share != -1 || vidspt!= -1 || isharedIndex != -1 || filehoot != -1 || vshare != -1){
			// Each host's regex is stored in preferences under its own key. A regex is compiled
			// for each token present, but because these are separate ifs, the last present one in
			// this order is kept; for example, VSHARE wins over VODLOCKER when both appear.
			String patternShare = sharedPrefSet.getString("41","");
			String patternVod = sharedPrefSet.getString("42","");
			String patternLym = sharedPrefSet.getString("43","");
			String patternVidspt = sharedPrefSet.getString("44","");
			String patternIsh = sharedPrefSet.getString("45","");
			String patternFilehoot = sharedPrefSet.getString("46","");
			String patternVshare= sharedPrefSet.getString("47","");
			if(vodlockerIndex != -1 ){
				pattern = Pattern.compile(patternVod);
			}
			if(share != -1 ){
				pattern = Pattern.compile(patternShare);
			}
			if(allmyIndex != -1 ){
				pattern = Pattern.compile(patternLym);
			}
			if(vidspt != -1 ){
				pattern = Pattern.compile(patternVidspt);
			}
			if(isharedIndex != -1 ){
				pattern = Pattern.compile(patternIsh);
			}
			if(filehoot != -1 ){
				pattern = Pattern.compile(patternFilehoot);
			}
			if(vshare != -1 ){
				pattern = Pattern.compile(patternVshare);
			}
			getCustomStringRequest(pattern);
		}

		/* **************************** YOUTUBE.COM ****************************************/
		else if(ytubeIndex != -1){
			String videoID="";
			// Captures an 11-character video id that follows a short-link or full-site address.
			// The loop keeps the last match, and if nothing matches, an empty id is passed on.
			String patternst = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
			Pattern compiledPattern = Pattern.compile(patternst, Pattern.CASE_INSENSITIVE);
			Matcher matcher = compiledPattern.matcher(mIframeLink);
			while (matcher.find()){
				videoID=matcher.group(1);
			}
			// This branch leaves qualityList empty, so no dialog follows. The id goes to
			// YoutubePlayer, and the result comes back under RESPONSE_IZLEME.
			Intent intent = new Intent(mActivity, YoutubePlayer.class);
			intent.putExtra("video_id",videoID);
			progressBar.progressiveStop();
			mActivity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_IZLEME);
		}

		/* **************************** MYVIDEO ****************************************/
		else if(myVideoIndex != -1){
			//Sayfaya bağlanıyoruz
			try {
				URL url = new URL(mIframeLink);
				URLConnection uc = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
					uc.getInputStream()));
				String line;
				StringBuilder returnVal= new StringBuilder();
				while((line = in.readLine()) != null) {
					returnVal.append(line);
					returnVal.append("\n");
				}
				// Looks for a "file": "link" pair in a player script; each character class accepts
				// a single quote, a double quote or a pipe. Every match becomes a choice labelled
				// "1080p", and the <source> tag is tried only if none is found.
				pattern = Pattern.compile("['|\"]file['|\"]:\\s['|\"](.*?)['|\"]");
				Matcher matcher = pattern.matcher(returnVal.toString());
				boolean control = matcher.find();
				matcher.reset();
				if (control) {//Varsa bulduğumuz linki kullanacağız
					while (matcher.find()) {
						String qualityLinki = matcher.group(1);
						String qualityIsmi= "1080p";
						VideoItems videoItems = new VideoItems(qualityIsmi,qualityLinki);
						qualityList.add(videoItems);
					}
				}
				else{
					pattern = Pattern.compile("<source src=\"(.*?)\"");
					matcher = pattern.matcher(returnVal.toString());
					control = matcher.find();
					matcher.reset();
					if (control) {//Varsa bulduğumuz linki kullanacağız
						while (matcher.find()) {
							String qualityLinki = matcher.group(1);
							String qualityIsmi= "1080p";
							VideoItems videoItems = new VideoItems(qualityIsmi,qualityLinki);
							qualityList.add(videoItems);
						}
					}
					else{
						createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
					}
				}
				in.close();
			}catch(Exception e){
				createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
			}
		}

		/* **************************** CLOUDY.EC ****************************************/
		else if(cloudyIndex != -1 || rajIndex != -1 || hutIndex != - 1){
			try {
				URL url = new URL(mIframeLink);
				URLConnection uc = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uc.getInputStream()));
				String line,source = null;
				StringBuilder returnVal= new StringBuilder();

				while((line = in.readLine()) != null) {
					returnVal.append(line);
					returnVal.append("\n");
				}
				// First pass: every <source src> link on the page becomes a choice labelled
				// "AUTO". The second pass below runs only if this pass finds nothing.
				pattern = Pattern.compile("<source src=\"(.*?)\"");
				Matcher matcher = pattern.matcher(returnVal.toString());
				boolean control = matcher.find();
				matcher.reset();
				if (control) {//Varsa bulduğumuz linki kullanacağız
					while (matcher.find()) {
						String qualityLinki = matcher.group(1);
						String qualityIsmi = "AUTO";
						VideoItems videoItems = new VideoItems(qualityIsmi, qualityLinki);
						qualityList.add(videoItems);
					}
				}
				else {
					//Sayfayı firefox user agent ile tekrar okuyoruz
					uc = url.openConnection();
					// The page is fetched a second time with a different desktop User-Agent and
					// searched for the flashvars file and key pair.
					uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:31.0) Gecko/20100101 Firefox/31.0");
					in = new BufferedReader(new InputStreamReader(
							uc.getInputStream()));
					returnVal = new StringBuilder();
					while((line = in.readLine()) != null) {
						returnVal.append(line);
						returnVal.append("\n");
					}
					pattern = Pattern.compile("flashvars.file=\"(.*?)\";\\s*flashvars.filekey=\"(.*?)\"");
					matcher = pattern.matcher(returnVal.toString());
					control = matcher.find();
					matcher.reset();
					if(control) {
						while (matcher.find()) {
							String file = matcher.group(1);
							String key = matcher.group(2);
							// Each file/key pair is sent to the host's player API, one request per
							// match, and each response body becomes one choice.
							String urlson = "https://www.cloudy.ec/api/player.api.php?file=" + file + "&key=" + key;
							URLConnection apiConnection = new URL(urlson).openConnection();
							in = new BufferedReader(new InputStreamReader(
									apiConnection.getInputStream()));
							StringBuilder sourceBuilder = new StringBuilder();
							while ((line = in.readLine()) != null) {
								sourceBuilder.append(line);
								sourceBuilder.append("\n");
							}
							// The API answer is cleaned into a link. For example,
							// "url=a%2Fv.flv&t=x" loses "url=", decodes to "a/v.flv&t=x", and is
							// then cut after "flv" to give "a/v.flv".
							source = sourceBuilder.toString();
							source = source.replace("url=", "");
							source = URLDecoder.decode(source,"UTF-8");
							int flvIndex = source.indexOf("flv") + 3;
							// Cut after "flv" only when the link has it, e.g. not for an mp4 link.
							if (flvIndex > 2)
								source = source.substring(0, flvIndex);
							String qualityIsmi = "AUTO";
							VideoItems videoItems = new VideoItems(qualityIsmi, source);
							qualityList.add(videoItems);
						}
					}
				}
			}
			catch (Exception e) {
				createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
			}
		}
		/* **************************** DAILY ****************************************/
		else if(dailyIndex != -1){//DAİLY VİDEO ISMI İÇİN
			try{
				URL url = new URL(mIframeLink);
				URLConnection uc = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uc.getInputStream()));
				String line,source = null;
				StringBuilder returnVal= new StringBuilder();

				while((line = in.readLine()) != null) {
					returnVal.append(line);
					returnVal.append("\n");
				}
				source = returnVal.toString();
				String den=null;
				// The player page sets its options as "var info = {...}," followed by three
				// whitespace characters. Group 1 is the object literal, and the loop keeps the
				// last match.
				pattern = Pattern.compile("var info = (.*?),\\s\\s\\s");
				Matcher matcher = pattern.matcher(source);
				boolean control = matcher.find();
				matcher.reset();
				if(control) {
					while (matcher.find()) {
						den =  matcher.group(1);
					}
					// Every "null" text becomes the quoted string "null", so entries with no
					// stream read as "null" and the check below skips them.
					den = den.replace("null","\"null\"");
					System.out.println(den);
					JSONObject jsonObject = new JSONObject(den);

					// Only keys containing "stream_h264" are used. The five known keys are
					// relabelled by resolution, e.g. "stream_h264_hd_url" shows as "720p"; any
					// other such key is shown unchanged.
					Iterator<String> altIterator = jsonObject.keys();
					while(altIterator.hasNext()) {
						String qualityIsmi = altIterator.next();
						Pattern pattern1 = Pattern.compile("stream_h264");
						if(pattern1.matcher(qualityIsmi).find()) {
							String qualityLinki = jsonObject.getString(qualityIsmi);
							if (qualityLinki != null && !qualityLinki.equals("null")) {
								if (TextUtils.equals("stream_h264_hd1080_url", qualityIsmi))
									qualityIsmi = "1080p";
								else if (TextUtils.equals("stream_h264_hd_url", qualityIsmi))
									qualityIsmi = "720p";
								else if (TextUtils.equals("stream_h264_hq_url", qualityIsmi))
									qualityIsmi = "480p";
								else if (TextUtils.equals("stream_h264_ld_url", qualityIsmi))
									qualityIsmi = "240p";
								else if (TextUtils.equals("stream_h264_url", qualityIsmi))
									qualityIsmi = "380p";

								VideoItems videoItems = new VideoItems(qualityIsmi, qualityLinki);
								qualityList.add(videoItems);
							}
						}
					}
				}
				else{
					// Fallback layout: capture the "qualities" member up to its closing "}]}". If
					// there is no match, den stays null and nothing is added.
					pattern = Pattern.compile("(\"qualities\"\\s*:\\s*.*?\\}\\]\\}),");
					Matcher matcher11 = pattern.matcher(source);
					boolean control11 = matcher11.find();
					matcher11.reset();
					if(control11) {
						while (matcher11.find()) {
							den=matcher11.group(1);
						}
					}
					if(den!=null){
						// The captured text begins with a quote, so it gets wrapped in braces
						// before parsing, e.g. "qualities":{...} becomes {"qualities":{...}}.
						String firstString= String.valueOf(den.charAt(0));
						if(!firstString.equals("{"))
							den = "{"+den+"}";
						JSONObject jsonObject = new JSONObject(den);
						JSONObject quaJsonObject = jsonObject.getJSONObject("qualities");
						Iterator<String> iterator = quaJsonObject.keys();
						while(iterator.hasNext()) {
							String qualityName = iterator.next();
							// Only keys starting with a digit, such as "720", become choices, with
							// each array entry's "url" labelled by that key. Keys such as "auto"
							// are skipped.
							if (Character.isDigit(qualityName.charAt(0)) == true) {
								JSONArray jSONArray = quaJsonObject.getJSONArray(qualityName);
								for (int i = 0; i < jSONArray.length(); i++) {
									JSONObject videoJsonObject = jSONArray.getJSONObject(i);
									String qualityLink = videoJsonObject.getString("url");
									VideoItems videoItems = new VideoItems(qualityName, qualityLink);
									qualityList.add(videoItems);
								}
							}
						}
					}
				}
				in.close();
			}
			catch (Exception e) {
				createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
			}
		}
		/* **************************** VETEROK.COM ****************************************/
		else if(veterokIndex != -1){//Veterok VİDEO ISMI İÇİN
			try{
				URL url = new URL(mIframeLink);
				URLConnection uc = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uc.getInputStream()));
				String line,source = null;
				StringBuilder returnVal= new StringBuilder();

				while((line = in.readLine()) != null) {
					returnVal.append(line);
					returnVal.append("\n");
				}
				source = returnVal.toString();
				// Each <script>files["name"]="link";</script> tag gives one choice from its second
				// group, labelled "AUTO". The name in group 1 is not used.
				pattern = Pattern.compile("<script>files\\[\"(.*?)\"\\]=\"(.*?)\";</script>");
				Matcher matcher1 = pattern.matcher(source);
				boolean control = matcher1.find();
				matcher1.reset();
				if(control) {
					while (matcher1.find()) {
						String qualityLinki=	matcher1.group(2);
						String qualityIsmi="AUTO";
						VideoItems videoItems = new VideoItems(qualityIsmi, qualityLinki);
						qualityList.add(videoItems);
					}
				}
				in.close();
			}
			catch (Exception e) {
				createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
			}
		}

		/* ******************************** HTML OKU ******************************* */
		else {
			//BROWSER İLE AÇILACAK DEMEK ALTERNATİF KAYNAK LINKI DİREKT BROWSERDA AÇACAĞIZ
			if(mVideoIsmi.indexOf("BROWSER") != -1){
				try {
					// Names holding BROWSER hand the link to any app that can view it. If no app
					// can be started, the exception is swallowed and no dialog or toast follows.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setDataAndType(Uri.parse(mIframeLink), "*/*");
					mActivity.startActivity(browserIntent);
				}
				catch(Exception e){//Tarayıcı yoksa
				}
			}
			else {
				// The API base address comes from preferences: key "65" when the stored term_id is
				// "338", otherwise key "4". The name, id and link are appended to the query
				// unchanged.
				String gelenIsim = sharedPrefSet.getString("term_id", "");//Bağlanılacak api yi almak icin
				String vphp;
				if (gelenIsim.equals("338"))

					vphp = sharedPrefSet.getString("65", "");//Filmler icin ki apiyi aliyoruz

				else
					vphp = sharedPrefSet.getString("4", "");

				//Video isim ve bolum id dan oluşan URL
				final String url = vphp + "?video-ismi=" + mVideoIsmi + "&bolum_id=" + mId + "&iframe=" + mIframeLink;
				JSONObject qualityJson = new HTMLoku(mActivity).readFromJson(url);
				if (qualityJson != null) {
					if (dgnIndex != -1 || pclIndex != -1) {
						try {
							JSONArray videoQualityLinksJsonArray = qualityJson.getJSONArray("bolumler");
							// The API signals that there are no sources by putting "false" as the
							// first element of "bolumler". Anything else is read as an array of
							// objects.
							String control = videoQualityLinksJsonArray.getString(0);
							if (!control.equals("false")) {

								for (int i = 0; i < videoQualityLinksJsonArray.length(); i++) {
									JSONObject videoJsonObject = videoQualityLinksJsonArray.getJSONObject(i);
									Iterator<String> altIterator = videoJsonObject.keys();
									while (altIterator.hasNext()) {
										String key = altIterator.next();
										String link = videoJsonObject.getString(key);

										URL url1 = new URL(link);
										URLConnection uc = url1.openConnection();
										BufferedReader in1 = new BufferedReader(new InputStreamReader(
												uc.getInputStream()));
										String line1;
										StringBuilder returnVal1 = new StringBuilder();

										while ((line1 = in1.readLine()) != null) {
											returnVal1.append(line1);
											returnVal1.append("\n");
										}
										JSONObject jsonOBJ = new JSONObject(returnVal1.toString());
										JSONArray jsonARY = jsonOBJ.getJSONArray("variants");
										for (int j = 0; j < jsonARY.length(); j++) {
											JSONObject jsonOBJ1 = jsonARY.getJSONObject(j);
											String path = jsonOBJ1.getString("path");
											String height = jsonOBJ1.getString("height");
											JSONArray jsonARY1 = jsonOBJ1.getJSONArray("hosts");
											String host = jsonARY1.get(0).toString();
											host = "https://" + host + path;

											VideoItems videoItems = new VideoItems(height, host);
											qualityList.add(videoItems);
										}
									}
								}
							} else {
								createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
							}
						} catch (JSONException e) {
							createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
						try {
							JSONArray videoQualityLinksJsonArray = qualityJson.getJSONArray("bolumler");
							String control = videoQualityLinksJsonArray.getString(0);
							if (!control.equals("false")) {
								for (int i = 0; i < videoQualityLinksJsonArray.length(); i++) {
									JSONObject videoJsonObject = videoQualityLinksJsonArray.getJSONObject(i);
									Iterator<String> altIterator = videoJsonObject.keys();
									while(altIterator.hasNext()) {
										// Each key of each entry is a quality label and its value
										// is the link, so one entry may give several choices.
										String qualityIsmi = altIterator.next();
										String qualityLinki = videoJsonObject.getString(qualityIsmi);
										VideoItems videoItems = new VideoItems(qualityIsmi,qualityLinki);
										qualityList.add(videoItems);
									}
								}
							}
							else{
								createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
							}
						}
						catch (JSONException e){
							createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
						}
					}
				}else{
					createStringRequestErrorListener(mActivity.getString(R.string.alternatif_sorun)).onErrorResponse(new VolleyError());
				}
			}
		}
		//Video kaynakları ayıklama Son
		if(qualityList.size() != 0){
			// Reached by the branches that filled the list on this thread. The VK and share-group
			// paths call onPostExecute from their listener instead.
			progressBar.progressiveStop();
			onPostExecute(qualityList);
		}
	}

	/**
	 * Fetches the episode's subtitle link from the API at preference key "85" and stores it in
	 * altyaziLink. videoAc passes that link on for HQ sources, and downloads always receive it.
	 * Names containing FACEBOOK use readFromJson1 instead of readFromJson. When several entries or
	 * keys are present, the last value read wins.
	 */
	private void altyaziyiAl(String id, SharedPrefSet preferences) {
		String link = preferences.getString("85","")+"?bolum_id="+id+"&video_isim="+mVideoIsmi;
		JSONObject qualityJson;
		if(mVideoIsmi.indexOf("FACEBOOK") != -1){
			qualityJson = new HTMLoku(mActivity).readFromJson1(link);
		}else
			qualityJson = new HTMLoku(mActivity).readFromJson(link);

			if(qualityJson!=null) {
				try {
					JSONArray videoQualityLinksJsonArray = qualityJson.getJSONArray("altyazi");
					// A first element of "false" means no subtitle is ready yet. A toast says so,
					// and altyaziLink keeps its earlier value.
					String control = videoQualityLinksJsonArray.getString(0);
					if(!control.equals("false")) {
						for (int i = 0; i < videoQualityLinksJsonArray.length(); i++) {
							JSONObject videoJsonObject = videoQualityLinksJsonArray.getJSONObject(i);
							Iterator<String> altIterator = videoJsonObject.keys();
							while(altIterator.hasNext()) {
								String altyazıIsim = altIterator.next();
								altyaziLink = videoJsonObject.getString(altyazıIsim);
							}
						}
					}
					else{
						handler.post(new ShowToast(mActivity.getString(R.string.altyazı_hazır_degil),mActivity));
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}else{
				handler.post(new ShowToast(mActivity.getString(R.string.altyazı_hazır_degil),mActivity));
			}
	}

	/**
	 * Turns the collected choices into a single-choice dialog titled with the quality string, with
	 * the first row pre-checked. The watch button opens the chosen link in a player. The download
	 * button records a view and hands the link, label, title, cookie and subtitle link to
	 * DownloadManagerKullan. An empty list does nothing here, and the progress bar is stopped only
	 * when there were items.
	 */
	protected void onPostExecute(final List<VideoItems> result) {
		if(result.size() > 0) {
			qualityNameList = new String[result.size()];
			qualityLinkList = new String[result.size()];
			for(int i = 0; i < result.size() ; i++){
				qualityNameList[i] = result.get(i).getIsim();
				qualityLinkList[i] = result.get(i).getLink();
			}
			if(qualityLinkList.length != 0) {//Eğer alternatif kaynak varsa
				// For MAIL sources, both buttons first call getCookie on the page address, so
				// COOKIESON is filled before the player or download reads it.
				final int mail = mVideoIsmi.indexOf("MAIL");
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(mActivity.getString(R.string.quality))
						.setSingleChoiceItems(qualityNameList, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedQualityIndex = which;
							}
						})
						.setPositiveButton(R.string.izle, new DialogInterface.OnClickListener() {
							@Override
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
								if(!TextUtils.isEmpty(mIframeLink) && mail != -1) {
									getCookie(mActivity, mIframeLink);
								}
								// The stored MEDIA-PLAYER-TIPI flag forces the in-app player for
								// every source.
								boolean tabYabanciDiziTVplayerimi = sharedPrefSet.getBoolean("MEDIA-PLAYER-TIPI", false);
								String link = qualityLinkList[selectedQualityIndex];
								//bu videolar tab player ile oynatılacaktır
								String uavidname = sharedPrefSet.getString("88","");
								boolean mVideoIsmiListedeVarmi=false;
								if(uavidname != null){
									// The stored value is a ";"-separated list. A video whose name
									// contains any non-empty entry is played by the in-app player.
									String [] uavidnameArray=uavidname.split(";",-1);
									for (int i = 0; i < uavidnameArray.length; i++) {
										if(!uavidnameArray[i].isEmpty() && (mVideoIsmi.indexOf(uavidnameArray[i]) != -1)){
											mVideoIsmiListedeVarmi = true;
											break;
										}
									}
								}
								//1. Uygulamaya girişte Tab oynatıcı ayarı
								//2. Mail ID si var ise
								//3. HQ ise
								//4. Video ismi "88" listesinde ise
								if(tabYabanciDiziTVplayerimi == true || mail != -1 || HQ != -1 || mVideoIsmiListedeVarmi){
									// Any of the four conditions sends the link to ActivityVideo;
									// otherwise an external app is asked to play it.
									videoAc(mActivity, link);
								}else {//Tab player ile değilse sistem oynatıcı kullanmaya devam ediyoruz
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// The headers extra is a flat name/value array: element 0 is
									// the header name and element 1 is its value.
									String[] headers = new String[]{"User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.85 Safari/537.36",};
									intent.setDataAndType(Uri.parse(link), "video/*");
									intent.putExtra("headers", headers);
									try {
										// On HONEYCOMB and later, an ad is shown right after the
										// player starts. If no player app is installed, the call
										// throws and a toast reports it instead.
										if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											mActivity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_IZLEME);
											startAppAd.showAd();
										} else {
											mActivity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_IZLEME);
										}
									} catch (Exception e) {
										Toast.makeText(mActivity, mActivity.getString(R.string.video_oynatici_problem), Toast.LENGTH_LONG).show();
									}
								}
							}
						})
						.setNegativeButton(R.string.indir, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if(!TextUtils.isEmpty(mIframeLink) && mail != -1) {
									getCookie(mActivity, mIframeLink);
								}
								// Reports a view for this episode id before the download starts.
								new HTMLoku(mActivity).postDataForViews(mId);
								new DownloadManagerKullan(mActivity, qualityLinkList[selectedQualityIndex], qualityNameList[selectedQualityIndex], mIsim, COOKIESON,mVideoIsmi,altyaziLink);
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else{//Alternatif kaynak linki yoksa
				handler.post(new ShowToast(mActivity.getString(R.string.alternatif_telif), mActivity));
			}
			if(progressBar!=null)
				progressBar.progressiveStop();
	    }
	}

	/**
	 * Starts the in-app player with the chosen link, the title under both title keys, the source
	 * name and the cookie. The subtitle link is added only for HQ sources. The result comes back
	 * under RESPONSE_IZLEME, and on HONEYCOMB and later an ad is shown and the next one loaded.
	 */
	private void videoAc(Activity activity, String link){
		Intent intent = new Intent(mActivity, ActivityVideo.class);
		Bundle bundle = new Bundle();
		bundle.putString("link", link);
		bundle.putString("dizi_isim", mIsim);
		bundle.putString("bolum_ismi", mIsim);
		bundle.putString("video_isim", mVideoIsmi);
		if(HQ != -1){
			bundle.putString("altyazi_link", altyaziLink);
		}
		bundle.putString("cookie", COOKIESON);
		intent.putExtras(bundle);
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_IZLEME);
			startAppAd.showAd();
			startAppAd.loadAd();
		} else {
			activity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_IZLEME);
		}
	}

	/**
	 * Opens a connection to the page and sends whatever cookie the WebView CookieManager holds for
	 * it. Each Set-Cookie header is copied back into the CookieManager, and the first cookie's
	 * name and value are kept in COOKIESON. An IOException is printed and leaves COOKIESON
	 * unchanged, and the connection is closed in the finally block.
	 */
	public void getCookie(Context context,String myUrl){
		URL url;
		HttpURLConnection urlConnection = null;
		String returnedCookie = null;
		try {
			url = new URL(myUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// This removes all stored WebView cookies, for every site and not only this page,
			// before the request is made.
			cookieManager.removeAllCookie();
			String cook = cookieManager.getCookie(urlConnection.getURL().toString());
			if(cook != null)
				urlConnection.setRequestProperty("Cookie",cook);
			urlConnection.connect();
			//Get The Cookie From Headers

			List<String> cookieList = urlConnection.getHeaderFields().get("Set-Cookie");
			if (cookieList != null) {
				for (String cookieTemp : cookieList) {
					cookieManager.setCookie(urlConnection.getURL().toString(), cookieTemp);
					returnedCookie += cookieTemp;
				}
				// returnedCookie starts as null, so the concatenation begins with "null". With one
				// header "sid=abc; path=/", the text is "nullsid=abc; path=/": "=" is at index 7
				// and ";" at index 11, giving the name "nullsid" and the value "abc". With several
				// headers, only the first cookie's name is kept.
				int index = returnedCookie.indexOf("=");
				int index2 	= returnedCookie.indexOf(";");
				// A cookie with no attributes has no ";": the value then runs to the end.
				if (index2 == -1)
					index2 = returnedCookie.length();
				// From the example, COOKIESON becomes "sid=abc".
				String returnedCookie1 = returnedCookie.substring(0, index);
				String returnedCookie2 = returnedCookie.substring(index + 1,index2);
				returnedCookie1 = returnedCookie1.replace("null","");//null ile başlayan birleştirme yüzünden silmek gerekiyor
				COOKIESON = returnedCookie1+ "=" + returnedCookie2;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(urlConnection != null)
				urlConnection.disconnect();
		}
	}
}
