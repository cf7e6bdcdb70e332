/*
 * Plays one video full screen, chosen by intent extras, and lays a timed subtitle track over it.
 * onCreate picks how the stream is opened: with a cookie header, with fixed headers for names
 * matched against a stored list, or as a plain path. When the player is prepared, playback starts,
 * and for names containing "HQ" a background task downloads and parses an SRT file. After parsing,
 * a runnable on subtitleDisplayHandler checks the position every 100 ms and shows the matching
 * caption. onPause stops that loop, cancels the download and drops the handler, and onResume
 * restarts whichever part had stopped.
 */
package com.obdelin.tabandroid.diziizle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppAd;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.utils.Caption;
import com.obdelin.tabandroid.diziizle.utils.FormatSRT;
import com.obdelin.tabandroid.diziizle.utils.TimedTextObject;
import com.obdelin.tabandroid.diziizle.view.CookieVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityVideo extends BaseFragmentActivity {
	// Static, so every instance of this activity shares one map; onCreate clears it before filling
	// it with this video's headers.
	private static Map<String, String> mHaders = new HashMap<String, String>();
	private String link;
	private String diziIsim;
	private String diziBolumIsmi;
	private String altyaziLink;
	private TextView videoText;
	private CookieVideoView videoView;
	private ProgressDialog progressDialog;
	private SharedPrefSet sharedPrefSet;
	private PowerManager.WakeLock wl;
	private SubtitleProcessingTask subsFetchTask;
	private TextView altyaziText;
	// Stays null until a download parses. The display runnable is only posted once it is non-null,
	// so the loop can read its captions.
	public TimedTextObject srt;
	int SDK_INT = android.os.Build.VERSION.SDK_INT;
	// Touch counter: an even value starts playback on the next touch event, and an odd value
	// pauses it.
	int i = 0;
	// Position of "HQ" in the video name, or -1 when it is absent; only a non-negative value
	// starts the subtitle download.
	int HQ;
	private StartAppAd startAppAd = new StartAppAd(this);


	private static Handler handler =
			new Handler(Looper.getMainLooper());

	/* Subtitles processesor: shows the caption matching the current playback position */
	private Runnable subtitleProcessesor = new Runnable(){
		@Override
		public void run() {
			boolean readyToDisplay = true;
			// Check if the video is playing
			if (videoView == null || !videoView.isPlaying() ){
				// no need to do instant processesing
				readyToDisplay = false;
			}
			// Proceed if everything is fine
			if (readyToDisplay) {
				// Current playing track
				int currentPos = videoView.getCurrentPosition();
				// Captions are checked in the map's iteration order. The first one whose range
				// holds the position is shown and the scan stops; each one already ended before it
				// hides the text. Example: at 5000 ms with captions 1000–2000 and 4000–6000, the
				// first hides the text and the second shows.
				Collection<Caption> subtitles = srt.captions.values();
				for (Caption caption : subtitles) {
					if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
						onTimedText(caption);
						break;
					}
					else if (currentPos > caption.end.mseconds){
						onTimedText(null);
					}
				}
			}
			// Run next round after some delay
			subtitleDisplayHandler.postDelayed(this,100);
		}
	};

	// Created while the activity is built on the main thread, so the runnable it runs may touch
	// views. onPause sets it to null, and onResume treats null as the sign that the loop was
	// stopped.
	private Handler subtitleDisplayHandler = new Handler();



	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE);
		

		// The map is static, so headers left by an earlier instance are dropped before this
		// video's cookie goes in.
		mHaders.clear();
		Tracker t = ((DizitabAPP) getApplication()).getTracker(
				DizitabAPP.TrackerName.APP_TRACKER);
		t.setScreenName(getLocalClassName());

		t.send(new HitBuilders.AppViewBuilder().build());	
		Bundle bundle = getIntent().getExtras();
		sharedPrefSet = new SharedPrefSet(this);
		link = bundle.getString("link"); 
		String cookie = bundle.getString("cookie");
		diziIsim = bundle.getString("dizi_isim");
		diziBolumIsmi = bundle.getString("bolum_ismi");
		String videoIsim = bundle.getString("video_isim"); 
		// Example: "Ep 3 HQ" gives 5, so subtitles are fetched; a name without "HQ" gives -1, and
		// none are.
		HQ = videoIsim.indexOf("HQ");
		altyaziLink = bundle.getString("altyazi_link");
		mHaders.put("Cookie", cookie);



		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// Not counted, so onResume's acquire holds it once and a release when not held does nothing.
		wl.setReferenceCounted(false);
		// Keeps the screen on, dimmed, during playback. onPause releases it and onResume takes it
		// again.
		wl.acquire();







		videoView = (CookieVideoView) findViewById(R.id.videoWiew);

		// Low-profile mode dims the system bars: below Ice Cream Sandwich it is set on the decor
		// view, from it on, on the video view.
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		else if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);



		videoText = (TextView) findViewById(R.id.videoText);
		altyaziText = (TextView) findViewById(R.id.altyaziText);

		boolean videoIsmiListedeVarmi = false;

		// The list to match against the video name is read from the preference under key "88";
		// with the empty default, the only entry is empty and is skipped, so nothing matches.
		String uavidname = sharedPrefSet.getString("88", "");
		if(uavidname != null)
		{
			// The preference holds a semicolon-separated list of name fragments. The -1 limit
			// keeps trailing empty entries; an empty entry is skipped, as indexOf("") would match
			// any name.
			String[] uavidnameArray = uavidname.split(";", -1);

			for (int i = 0; i < uavidnameArray.length; i++) 
				if(!uavidnameArray[i].isEmpty() && videoIsim.indexOf(uavidnameArray[i])!=-1)
				{
					videoIsmiListedeVarmi = true;
					break;
				}

		}


		// After the Cookie put the map always holds an entry, so this branch turns on whether the
		// cookie is non-empty. Otherwise a name found in the list gets Referer and User-Agent
		// headers, and any other link is opened as a plain path with no headers.
		if(mHaders.size()!=0 && !TextUtils.isEmpty(cookie))
			videoView.setVideoURI(Uri.parse(link), mHaders);
		else if(videoIsmiListedeVarmi) 
		{
			mHaders.clear();
			mHaders.put("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");
			mHaders.put("Referer", link);
			// This put replaces the User-Agent set two lines above, so the request carries the
			// value "1".
			mHaders.put("User-Agent", "1");
			videoView.setVideoURI(Uri.parse(link), mHaders);
		}
		else videoView.setVideoPath(link);

		MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);
		controller.setAnchorView(videoView);		
		videoView.requestFocus();

		// Cancelable, so the user can close it while the stream buffers; onPrepared dismisses it
		// otherwise.
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.video_loading), true);
		progressDialog.setCancelable(true);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				// Do initial processesing
				if(HQ!=-1){
					// Reached only for names containing "HQ". If creating or starting the task
					// throws, a toast reports that no subtitles were found, and playback still
					// starts.
					try {
						subsFetchTask = new SubtitleProcessingTask();
						subsFetchTask.execute();
					} catch (Exception e) {
						Toast.makeText(ActivityVideo.this, "Altyazı bulunamadı... ", Toast.LENGTH_LONG).show();
					}
				}
				// Playback starts whether or not subtitles were requested; the download runs
				// alongside it.
				mp.start();
			}
		});


		// Each time the system UI visibility changes, low-profile mode is set again on the same
		// view that onCreate used for this SDK level.
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			videoView.setOnSystemUiVisibilityChangeListener
			(new View.OnSystemUiVisibilityChangeListener() 
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility) 
				{
					if (SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					else if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
						videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

				}
			});
		}

		// Every event passed to this listener, not only a tap, flips the counter and so toggles
		// play and pause. An event with one pointer also shows the series name for 3000 ms.
		// Returning false lets the view go on to handle the event itself.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (i % 2 == 0)
					videoView.start();
				else
					videoView.pause();
				i++;

				if (event.getPointerCount() == 1) 
				{
					videoText.setVisibility(View.VISIBLE);
					videoText.setText(diziIsim);

					// A TimerTask runs on the timer's own thread, so hiding the text goes through
					// runOnUiThread. A new Timer is made for each such event.
					Timer t = new Timer(false);
					t.schedule(new TimerTask() 
					{
						@Override
						public void run() 
						{
							ActivityVideo.this.runOnUiThread(new Runnable(){
								public void run() {
									videoText.setVisibility(View.INVISIBLE);
								}
							});

						}
					},3000);
				} 


				return false;
			}
		});


	}

	/* Downloads and parses the subtitle file, then starts displaying it */
	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the main thread before the download, so the loading text shows until
		 * onPostExecute clears it.
		 */
		@Override
		protected void onPreExecute() {
			altyaziText.setText("Altyazı Yükleniyor...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Downloads altyaziLink into sample.srt in the app's external files directory, then
			// parses the saved copy. Any failure, such as a bad URL, a network error or a null
			// file from getExternalFile, is caught here and leaves srt null.
			try { 
				URL url = new URL(altyaziLink);
				URLConnection yc = url.openConnection();
				yc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
				InputStream is = yc.getInputStream();

				File f = getExternalFile();

				FileOutputStream fos = new FileOutputStream(f);             
				// Copies in 1024-byte chunks. read returns -1 at the end of the stream, and only
				// count bytes are written each pass, because a chunk may be short.
				byte[] data = new byte[1024];
				int count = 0;
				while ((count = is.read(data)) != -1) 
				{
					fos.write(data, 0, count);
				}

				is.close();
				fos.close();

				FileInputStream inputStream =  new FileInputStream(f); 

				FormatSRT formatSRT = new FormatSRT();
				// srt is set here on the background thread and read on the main thread in
				// onPostExecute, which runs after this method returns.
				srt =  formatSRT.parseFile("sample.srt", inputStream);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Null when the download or the parse failed; the loading text then stays, and no
			// display loop starts.
			if(srt!=null)
			{
				altyaziText.setText(""); 
				Toast.makeText(getApplicationContext(), "Altyazı Yüklendi!!", Toast.LENGTH_SHORT).show();

				// Execute subtitles processesor runnable in the main thread; a loop that onResume
				// already started is replaced, not doubled.
				if( subtitleDisplayHandler != null && subtitleProcessesor != null) {
					subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
					subtitleDisplayHandler.post(subtitleProcessesor);
				}
			}
			super.onPostExecute(result);
		}
	}

	// Returns sample.srt in the app-specific external directory. createNewFile leaves an existing
	// file in place, and opening the FileOutputStream in the task then empties it. Any exception,
	// for example when no external directory is available, yields null.
	public File getExternalFile()
	{
		File srt = null;
		try
		{
			srt = new File(getApplicationContext().getExternalFilesDir(null).getPath()+"/sample.srt");
			srt.createNewFile();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			srt = null;
		}

		return srt;
	}

	// Removes pending runs of the subtitle loop so that it stops posting itself once the activity
	// finishes.
	private void cleanUp() {
		if( subtitleDisplayHandler != null && subtitleProcessesor != null)
			subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
	}
	@Override
	public void finish() {
		cleanUp();
		super.finish();
	}

	// Caption content is rendered as HTML through Html.fromHtml; a null caption hides the view
	// instead.
	public void onTimedText(final Caption text) {
		if (text == null) {
			// Hide subtitles if they are not there...
			altyaziText.setVisibility(View.INVISIBLE);
		}
		else {
			// Show newly receved subtitles
			altyaziText.setText(Html.fromHtml(text.content));
			altyaziText.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the wake lock, if onPause has not already.
		wl.release();

		super.onDestroy();
	}



	@Override
	protected void onResume() {
		startAppAd.onResume();
		wl.acquire();
		// Subtitles stopped in onPause start again: the display loop if they are loaded, the
		// download if it was cancelled before it ended.
		if (subtitleDisplayHandler == null) {
			// The handler is only null after onPause, so the first onResume after onCreate skips
			// this block.
			subtitleDisplayHandler = new Handler();
			if (srt != null)
				subtitleDisplayHandler.post(subtitleProcessesor);
			else if (subsFetchTask != null && subsFetchTask.isCancelled()) {
				subsFetchTask = new SubtitleProcessingTask();
				subsFetchTask.execute();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{

		if (videoView != null)
			videoView.pause();

		if( subtitleDisplayHandler != null ){
			// Stop further processesing of subtitles
			subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
			// Release current handler
			subtitleDisplayHandler = null;
			// cancel(true) may interrupt the download thread. A cancelled task skips
			// onPostExecute, so onResume can tell from isCancelled that it has to run it again.
			if( subsFetchTask != null)
				subsFetchTask.cancel(true);
		}
		wl.release();


		startAppAd.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED to the caller before the ad and the activity handle the back
		// press.
		setResult(RESULT_CANCELED);
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
}
