/*
 * Plays a full-screen video ad from a locally cached file, sends playback progress to tracking
 * URLs, can show a web end card afterwards, and hands a result to a listener. startLoading reads
 * the config entry at entryIndex and posts a starter to the main thread. tryNextFile moves
 * entryIndex past entries whose file is not yet fully cached, and shouldShowAd applies that
 * entry's frequency rule. setupViews builds the view tree, resets the shared static MediaPlayer
 * and prepares it from the cached file. While the video plays, trackProgress fires each tracking
 * URL once through startTagCheck. The result is set by updateResult or onError and delivered on
 * the main thread through adcallbackmessage.
 */
package com.zenlero.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements every MediaPlayer callback so this one object can be registered as each listener in
 * setupViews, and onZenleroListener so results pass through adcallbackmessage. The int fields
 * ending in Sent are once-per-play flags, 0 until sent and then 1, and resetTrackingState clears
 * them.
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.KITKAT)
class zenlero_ads_player extends LinearLayout implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, onZenleroListener {

	/**
	 * Static, so all player instances share one MediaPlayer. setupViews resets and reuses it, and
	 * releasePlayer releases it and sets it to null so the next setupViews creates a new one.
	 */
	static MediaPlayer mediaPlayer;
	/**
	 * Static once-per-play guard. Whichever of trackProgress or onCompletion reaches it first
	 * sends skipTrackUrl and sets it, so that URL goes out at most once until resetTrackingState
	 * clears it.
	 */
	static Boolean endcardPlayed = false;
	/**
	 * Process-wide cache of downloaded button images, keyed by their relative path such as
	 * "/button/click.png".
	 */
	private static LruCache<String, Bitmap> bitmapCache;

	static {
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes, and the cache gets one
		// eighth of that. For example, a 256 MB heap gives 262144 KB and a cache size of 32768.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		bitmapCache = new BitmapLruCache(cacheSize);
	}

	String landingUrl;
	String pathSuffix;
	int totalImpressions;
	int periodImpressions;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Activity activity;
	public FrameLayout rootLayout;
	public FrameLayout webContainer;
	public FrameLayout labelContainer;
	public FrameLayout surfaceContainer;
	public ImageView skipButton5;
	public ImageView skipButton4;
	public ImageView skipButton3;
	public ImageView skipButton2;
	public ImageView skipButton1;
	CountDownTimer progressTimer;
	CountDownTimer timer;
	TrackingRequestThread trackingThread;
	EndcardPostTask endcardTask;
	/**
	 * Ad length in milliseconds, parsed by startLoading. The quartile points in trackProgress and
	 * the ProgressTimer length are both derived from it.
	 */
	int durationMs;
	public ImageView skipButton0;
	public ImageView clickButton;
	Thread progressThread;
	Thread sizeThread;
	onZenleroListener listener;
	int surfaceWidth, surfaceHeight, videoWidth, videoHeight, changedWidth,
			changedHeight;
	URL mediaUrl;
	String urlScheme;
	String pageUrl;
	boolean pausedFlag;
	WebView webView;
	LinearLayout contentLayout;
	private LinearLayout skipLayout;
	LinearLayout clickLayout;
	AdConfig config;
	TextView label;
	/**
	 * Per-entry values that startLoading copies from config at entryIndex.
	 */
	String fileUrl, tagType, halfTrackUrl, skipTrackUrl, urlList, extraUrl;
	String startTrackUrl, quarterTrackUrl, threeQuarterTrackUrl, rawUrls;
	String endcardUrl, endcardAltUrl, adType, lastTrackUrl, closeTrackUrl,
			impressionUrl;
	Bitmap adBitmap = null;
	EmptyPlaceholder session = new EmptyPlaceholder();
	AdCacheManager cacheManager = new AdCacheManager();
	CountdownHandler countdown = null;
	String configEntry = "";
	String freqType = "";
	int errorCount = 0;
	boolean autoReload = false;
	int frequencyLimit = 0;
	String adNo = "";
	int entryIndex = 0;
	/**
	 * Parts of urlList split on "^". Only index 1 is read, as the end card page path.
	 */
	String[] urlParts = new String[5];
	boolean doPrepare = false;
	String fileName = "";
	boolean prepDone = false;
	int shownFlag = 0;
	/**
	 * Each of these is 0 until its tracking URL has been sent in the current play, then 1.
	 */
	int startSent = 0;
	int quarterSent = 0;
	int skipTrackSent = 0;
	int halfSent = 0;
	int threeQuarterSent = 0;
	int lastSent = 0;
	int clickCount = 0;
	int pendingCount = 0;
	boolean skippable = true;
	boolean showEndcard = true;
	int extraCount = 0;
	int startedCount = 0;
	int endcardState = 0;
	int replayCount = 0;
	int retryCount = 0;
	int trackCount = 0;
	int completed = 0;
	int loadedCount = 0;
	int reloadCount = 0;
	int skipAfterSeconds = 5;
	int currentSec = 0;
	/**
	 * Outcome reported to the listener. setupViews starts it at SKIP, and once it is ERROR,
	 * updateResult leaves it unchanged.
	 */
	ZenleroResult result = ZenleroResult.SKIP;
	boolean stoppedFlag = false;
	/**
	 * Byte size of the remote file, which isFileComplete compares with the cached file's length.
	 */
	int serverFileSize = 0;
	boolean preparedDone = false;
	private boolean sizeKnown = false;
	private boolean preparedFlag = false;
	String zone = "";
	String channel = "";
	String category = "";
	String cat2 = "";
	public String xmlType = "vast";
	public String mediaTag = "";
	int retryCycle = 0;
	double delayTime = 5.0;
	double delayTime2 = 5.0;
	/**
	 * Prefix for buildAdRequestUrl. storeUrl below is joined with currentUrl to form the end card
	 * request.
	 */
	String adBaseUrl = "http://ads.example/cgi-bin/ads.fcgi/";
	String storeUrl = "https://play.google.com/store/apps/details?id=";
	String storageState = Environment.getExternalStorageState();
	String pendingAd = "";
	String currentUrl = "";
	int tickCount = 0;
	/**
	 * Formats today as yyyyMMdd so shouldShowAd can compare dates as integers.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	Context appContext;
	int densityDpi;
	String visitorId;
	Handler mainHandler;
	private AttributeSet attrs;
	boolean devType;
	boolean emulatorDetected;
	int status;
	boolean surfaceReady;
	boolean endcardLoadFailed;
	View endcardCloseView;
	int endNotified = 0;
	boolean hasFirstClickTracking;
	int firstClickTracked = 0;
	String firstClickTracking;

	/**
	 * Takes the advertising id from the SDK singleton when it has one; otherwise visitorId stays
	 * null, and buildAdRequestUrl sends the text "null" for vdid. The main-looper Handler lets
	 * background threads post UI work.
	 */
	public zenlero_ads_player(Context context) {
		super(context);
		appContext = context;
		densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;

		if (__zenlero_sdk.peekInstance().advertisingInfo != null) {
			visitorId = __zenlero_sdk.peekInstance().advertisingInfo.id;
		}

		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Same setup as the other constructor, but visitorId is never set here, so it stays null.
	 */
	public zenlero_ads_player(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.attrs = attrs;
		appContext = context;
		densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Treats the cached copy as complete only if it exists and its length equals serverFileSize,
	 * read after the size thread has finished. A name with no dot throws on split(...)[1]; that
	 * exception is caught and the method returns false.
	 */
	private boolean isFileComplete(String url, String name) {
		boolean result;
		try {
			result = true;
			File file;

			String ext2 = name.split("\\.")[1];

			if (ext2.equals("mp4")) {
				file = new File("" + AdCacheManager.rootDir + "/" + name);
			} else
				file = new File("" + AdCacheManager.rootDir + "/" + name);

			// fetch the size of the file on the server
			sizeThread = new Thread(new FileSizeFetcher(this, url));
			// sizeThread was just created, so it is always started and then joined, which makes
			// this call wait for the size lookup.
			try {
				if (sizeThread != null && !sizeThread.isAlive()) {
					sizeThread.start();
					sizeThread.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new StringBuilder("[fileSize] : ").append(file.length())
					.append("   server size : ").append(serverFileSize);
			Tracker.logTrace();
			// For example, a cached file of 1048576 bytes with serverFileSize 1048576 gives true.
			// A missing or partly downloaded file gives false.
			if (file.exists() && file.length() == serverFileSize)
				return true;
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the cached bitmap for url if there is one. Otherwise it downloads from a fixed host
	 * prefix plus url on a daemon ImageDownloader thread, waits for it, and caches a non-null
	 * result. A failed download returns null and caches nothing.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap != null) {
			Tracker.logTrace();
		} else {
			File file = AdCacheManager.getFile(url);
			boolean cacheExists = file.exists();
			// Cleared before the download and read after join, so an image left over from an
			// earlier call is never returned for this url.
			adBitmap = null;
			ImageDownloader imageDownloader = new ImageDownloader(this,
					"https://cdn.example" + url);
			imageDownloader.setDaemon(true);
			imageDownloader.start();
			try {
				imageDownloader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Tracker.logTrace();
			bitmap = adBitmap;
			// Only non-null bitmaps with a non-empty key are stored, and an entry added in the
			// meantime is not overwritten.
			if (getCachedBitmap(url) == null && !TextUtils.isEmpty(url)
					&& bitmap != null) {
				bitmapCache.put(url, bitmap);
			}

		}
		return bitmap;
	}

	static void startLandingActivity(zenlero_ads_player player,
			boolean newWindow) {
		PackageManager packageManager = player.getContext().getPackageManager();
		new StringBuilder("startLandingActivity : ").append(player.landingUrl);
		Tracker.logTrace();
		try {
			if (!player.urlScheme.equals("http")
					&& !player.urlScheme.equals("https")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(player.landingUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.resolveActivity(packageManager) != null) {
					player.appContext.startActivity(intent);
				} else {
					String url = player.landingUrl;
					// Reached only when no activity claims the ACTION_VIEW intent. A url matching
					// none of these prefixes opens nothing.
					if (url.startsWith("tel:")) {
						Intent dialIntent = new Intent(Intent.ACTION_DIAL);
						dialIntent.setData(Uri.parse(url));
						dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						player.appContext.startActivity(dialIntent);
					} else if (url.startsWith("sms:")) {
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						smsIntent.setData(Uri.parse(url));
						smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						player.appContext.startActivity(smsIntent);
					} else if (url != null && url.startsWith("intent://")) {
						try {
							Intent parsedIntent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							// The parsed intent is limited to browsable, implicit resolution
							// before anything is launched from it.
							restrictToBrowsable(parsedIntent);
							Intent launchIntent = player.appContext
									.getPackageManager()
									.getLaunchIntentForPackage(
											parsedIntent.getPackage());
							// The package lookup only decides between launching the parsed intent
							// and opening that package's store page.
							if (launchIntent != null) {
								launchIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								player.appContext.startActivity(parsedIntent);
							} else {
								// app not installed: open its store page
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW);
								marketIntent.setData(Uri
										.parse("market://details?id="
												+ parsedIntent.getPackage()));
								marketIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								player.appContext.startActivity(marketIntent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (url != null && url.startsWith("market://")) {
						try {
							Intent marketIntent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							if (marketIntent != null) {
								restrictToBrowsable(marketIntent);
								marketIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								player.appContext.startActivity(marketIntent);
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(player.landingUrl));
				// http and https links are pinned to one browser package. If that package is
				// missing, startActivity throws and the outer catch reopens the link with any
				// viewer. The new_window extra is added only when newWindow is true.
				intent.setPackage("com.android.chrome");
				if (newWindow) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("new_window", true);
					intent.putExtras(bundle);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				player.appContext.startActivity(intent);
			}
		} catch (Exception e) {
			// fall back to any app that can view the url
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(player.landingUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				player.appContext.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Looks up url in the shared bitmap cache; null means the image is not cached.
	 */
	private static Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	/**
	 * Adds CATEGORY_BROWSABLE and clears any explicit component and selector taken from the parsed
	 * URI, so the intent resolves only through its action, data and categories.
	 */
	private static void restrictToBrowsable(Intent intent) {
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
	}

	/**
	 * Clears every once-per-play flag and counter, including the static endcardPlayed, so a replay
	 * sends its tracking URLs again.
	 */
	static void resetTrackingState(zenlero_ads_player player) {
		player.startSent = 0;
		player.quarterSent = 0;
		player.halfSent = 0;
		player.threeQuarterSent = 0;
		player.lastSent = 0;
		player.pendingCount = 0;
		player.replayCount = 0;
		player.tickCount = 0;
		player.startedCount = 0;
		player.endcardState = 0;
		player.clickCount = 0;
		player.extraCount = 0;
		player.trackCount = 0;
		player.skipTrackSent = 0;
		player.mediaTag = "";
		player.pendingAd = "";
		endcardPlayed = false;
		player.completed = 0;
	}

	/**
	 * Runs one progress step. While the video plays, it records the position in whole seconds,
	 * builds the end card once, sends at most one quartile URL, and sends the skip URL at second
	 * 14. Any exception is swallowed, including the one from a null mediaPlayer, so a call after
	 * releasePlayer does nothing.
	 */
	static void trackProgress(zenlero_ads_player player) {
		try {
			if (mediaPlayer.isPlaying()) {
				player.currentSec = mediaPlayer != null ? mediaPlayer
						.getCurrentPosition() / 1000 : 0;

				// prepare the end card web view once
				if (player.pendingCount == 0 && player.showEndcard) {
					player.pendingCount = 1;
					if (!player.adType.equals("type1-1")
							&& !player.adType.equals("type1-2")) {
						// The page path is urlParts[1] whatever the adType; a null part becomes an
						// empty string.
						player.pageUrl = player.urlParts[1];
					} else {
						player.pageUrl = player.urlParts[1];
					}
					if (player.urlParts[1] == null) {
						player.pageUrl = "";
					}
					player.currentUrl = player.pageUrl;
					player.webContainer = new FrameLayout(player.appContext);
					player.webView.getSettings().setJavaScriptEnabled(true);
					player.webView.addJavascriptInterface(new JsBridge(
							player, player.appContext), "Android");
					player.webView.getSettings()
							.setJavaScriptCanOpenWindowsAutomatically(true);
					player.webView.getSettings().setDefaultTextEncodingName(
							"UTF-8");
					player.webView.getSettings().setRenderPriority(
							WebSettings.RenderPriority.HIGH);
					player.webView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					// Remote WebView debugging is turned on only for debuggable app builds.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
							&& (player.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
						WebView.setWebContentsDebuggingEnabled(true);
					}
					player.webView.clearCache(true);
					player.webView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					player.webView.setWebViewClient(new EndcardWebViewClient(
							player, player.pageUrl, player.adType));
					player.webView.setWebChromeClient(new WebChromeClientImpl(
							player));
					new StringBuilder("WebView  : ").append(player.storeUrl)
							.append(player.currentUrl);
					Tracker.logVerbose();
					// The end card request for storeUrl plus the page path runs as an AsyncTask
					// off the main thread.
					player.endcardTask = new EndcardPostTask(player,
							player.storeUrl + player.currentUrl);
					if (player.endcardTask != null
							&& player.endcardTask.getStatus() == AsyncTask.Status.RUNNING) {
						player.endcardTask.cancel(true);
					}
					player.endcardTask.execute(new Integer[0]);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					player.webContainer.setLayoutParams(lp);
					player.rootLayout.addView(player.webContainer);
					player.webContainer.addView(player.webView);
					// The container is added now but kept invisible until onCompletion shows it,
					// so the page can load during playback.
					player.webContainer.setVisibility(View.INVISIBLE);
				}

				// For skippable ads, the skip URL is sent once when playback reaches second 14,
				// unless endcardPlayed shows it was already sent.
				if (player.skippable && player.skipTrackSent == 0
						&& player.currentSec == 14 && !endcardPlayed) {
					player.skipTrackSent = 1;
					player.startTagCheck(player.skipTrackUrl);
					endcardPlayed = true;
				}

				// quartile tracking
				if (player.currentSec == 0 && player.startSent == 0) {
					player.startSent = 1;
					player.startTagCheck(player.startTrackUrl);
				} else if (player.currentSec == Math
						.floor(player.durationMs / 1000 / 4)
						&& player.quarterSent == 0) {
					player.quarterSent = 1;
					player.startTagCheck(player.quarterTrackUrl);
				} else if (player.currentSec == Math
						.floor(player.durationMs / 1000 / 2)
						&& player.halfSent == 0) {
					player.halfSent = 1;
					player.startTagCheck(player.halfTrackUrl);
				} else if (player.currentSec == Math
						.floor(player.durationMs / 1000 * 3 / 4)
						&& player.threeQuarterSent == 0) {
					player.threeQuarterSent = 1;
					player.startTagCheck(player.threeQuarterTrackUrl);
				} else if (player.currentSec == Math
						.floor(player.durationMs / 1000) - 1.0
						&& player.lastSent == 0) {
					player.lastSent = 1;
					// A non-skippable ad sends its skip URL here, one second before the end, if it
					// was not sent earlier.
					if (!player.skippable && !endcardPlayed) {
						player.startTagCheck(player.skipTrackUrl);
						endcardPlayed = true;
					}
					player.startTagCheck(player.lastTrackUrl);
				}
			} else if (player.progressThread != null) {
				player.progressThread.isAlive();
			}
		} catch (Exception e) {
		}
	}

	// entry별 패턴 체크해서 리턴값에 따라서 광고 통과시킬지 말지 결정하자.
	final boolean shouldShowAd() {
		// Applies the current entry's frequency rule, a '|'-separated string. "d|start|end|limit"
		// caps impressions counted between two yyyyMMdd dates, and only while today falls inside
		// them. "p|days|limit" caps the count that sumCountsForDays returns for that many days. A
		// passing check adds one to the stored total and writes it back. An empty rule, any other
		// type, or any exception lets the ad through.
		try {
			// d = 일수 / p = 횟수

			configEntry = config.getFrequencyRules().get(entryIndex);

			// null이면 무조건 통과시켜야함.
			if (configEntry == null || configEntry == "") {

				return true;
			}
			mediaTag = config.getMediaTags().get(entryIndex);

			// configEntry별 targeting type 분리해서 지정
			String entryType = configEntry.split("\\|")[0];

			// freqType is the first argument of every count lookup. Types other than "d" and "p"
			// use zone, and such an entry is always allowed.
			if (entryType.equals("d")) {
				freqType = entryType;
			} else if (entryType.equals("p")) {
				freqType = entryType;
			} else {
				freqType = zone;
			}

			entryType = configEntry.split("\\|")[0];
			Date now = new Date();
			String pauseDate = configEntry.split("\\|")[1];
			String date = sdf.format(now);
			String resumeDate = configEntry.split("\\|")[2];

			// d|시작|종료|회수
			if (entryType.equals("d")) {

				try {
					frequencyLimit = Integer.parseInt(configEntry
							.split("\\|")[3]);
					// The dates are compared as yyyyMMdd integers. Outside the window the rule
					// does not apply and the ad is allowed.
					if (Integer.parseInt(pauseDate) <= Integer
							.parseInt(date)
							&& Integer.parseInt(resumeDate) >= Integer
									.parseInt(date)) {
						String temp = cacheManager.sumCountsInRange(freqType,
								config.getMediaTags().get(entryIndex),
								"i", configEntry.split("\\|")[1],
								configEntry.split("\\|")[2]);
						String temp2 = cacheManager.readCount(freqType,
								config.getMediaTags().get(entryIndex),
								"i");

						if (temp == null || temp == "" || temp.equals(""))
							periodImpressions = 0;
						else
							periodImpressions = Integer.parseInt(temp);

						// 누적 노출횟수 가져오기
						if (temp2 == null || temp2 == "" || temp2.equals(""))
							totalImpressions = 0;
						else
							totalImpressions = Integer.parseInt(temp2);

					} else {
						return true;
					}
				} catch (IOException e) {
					// A failed read stores "0" for the counter and reads again. If that read fails
					// too, periodImpressions and totalImpressions keep their previous values.
					cacheManager.writeCount(freqType,
							config.getMediaTags().get(entryIndex),
							"i", "0");
					try {
						periodImpressions = Integer.parseInt(cacheManager
								.sumCountsInRange(freqType, config
										.getMediaTags().get(entryIndex), "i",
										configEntry.split("\\|")[1],
										configEntry.split("\\|")[2]));

						totalImpressions = Integer.parseInt(cacheManager
								.readCount(freqType, config
										.getMediaTags().get(entryIndex), "i"));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				// For example, a limit of 3 with 2 impressions in the window passes and writes the
				// total plus one; with 3 impressions it fails. A count of 0 always passes, even
				// when the limit is 0.
				if (periodImpressions == 0
						|| periodImpressions < frequencyLimit) {
					totalImpressions++;

					cacheManager.writeCount(freqType,
							config.getMediaTags().get(entryIndex),
							"i", Integer.toString(totalImpressions));

					return true;
				} else {
					return false;
				}

				// p|기간|회수
			} else if (entryType.equals("p")) {

				try {
					// 노출횟수
					frequencyLimit = Integer.parseInt(configEntry
							.split("\\|")[2]);

					// The second field is the number of days passed to sumCountsForDays, and the
					// third is the limit.
					String temp = cacheManager.sumCountsForDays(freqType,
							config.getMediaTags().get(entryIndex),
							"i", Integer.parseInt(configEntry.split("\\|")[1]));

					String temp2 = cacheManager.readCount(freqType,
							config.getMediaTags().get(entryIndex), "i");

					if (temp == null || temp == "" || temp.equals(""))
						periodImpressions = 0;
					else
						periodImpressions = Integer.parseInt(temp);

					// 누적 노출횟수 가져오기

					if (temp2 == null || temp2 == "" || temp2.equals(""))
						totalImpressions = 0;
					else
						totalImpressions = Integer.parseInt(temp2);

				} catch (IOException e) {
					// As in the "d" case, the counter is reset to "0" and read again.
					cacheManager.writeCount(freqType,
							config.getMediaTags().get(entryIndex),
							"i", "0");
					try {
						periodImpressions = Integer.parseInt(cacheManager
								.sumCountsInRange(freqType, config
										.getMediaTags().get(entryIndex), "i",
										configEntry.split("\\|")[1],
										configEntry.split("\\|")[2]));

						totalImpressions = Integer.parseInt(cacheManager
								.readCount(freqType, config
										.getMediaTags().get(entryIndex), "i"));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				if (periodImpressions == 0
						|| periodImpressions < frequencyLimit) {
					totalImpressions++;

					cacheManager.writeCount(freqType,
							config.getMediaTags().get(entryIndex),
							"i", Integer.toString(totalImpressions));

					return true;
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			// 타겟팅이 없는 경우 예외 발생. 얌전히 통과시켜야함.
		}

		return true;
	}

	/**
	 * Gives the cached file named fileName to the shared MediaPlayer and prepares it
	 * synchronously, then starts a ProgressTimer lasting durationMs plus 5000 ms. Any failure,
	 * such as a missing file, sets result to ERROR.
	 */
	final void prepareMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				File file;
				file = new File("" + AdCacheManager.rootDir + "/" + fileName);
				new StringBuilder("[prepareMP] ").append(file.getAbsolutePath());
				Tracker.logTrace();
				FileInputStream fis = new FileInputStream(file);
				try {
					// The player keeps its own reference to the descriptor, so the stream can be
					// closed once setDataSource returns.
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				mediaPlayer.prepare();

			}
			progressTimer = null;

			// For example, a 30000 ms ad gets a 35000 ms timer.
			progressTimer = new ProgressTimer(this, durationMs + 5000).start();
		} catch (Exception e) {
			e.printStackTrace();
			result = ZenleroResult.ERROR;
		}
	}

	/**
	 * Readies the current entry for playback and creates a new WebView on each call. When
	 * startedCount is 1, PlayerStartTask reuses the entry values already stored. Otherwise every
	 * per-entry field is copied from config at entryIndex before PlayerStarter is posted. The
	 * config lists are read in parallel, so each one needs an element at entryIndex.
	 */
	public final void startLoading() {
		Tracker.logTrace();
		pendingCount = 0;
		countdown = new CountdownHandler(this);

		webView = new WebView(appContext);

		if (startedCount == 1) {
			mainHandler.post(new PlayerStartTask(this));
		} else {

			tagType = config.getTagTypes().get(entryIndex);
			urlList = config.getUrlLists().get(entryIndex);
			rawUrls = config.getUrlLists().get(entryIndex);

			fileUrl = config.getFileUrls().get(entryIndex);

			// The file name is the last '/'-separated segment; for example, "a/b/ad.mp4" gives
			// "ad.mp4".
			int lastIndex = fileUrl.split("\\/").length;

			fileName = fileUrl.split("\\/")[lastIndex - 1];

			String runtime = config.getDurations().get(entryIndex);

			// Durations come either as hh:mm:ss.fff or as plain milliseconds. For example,
			// "00:01:30.500" splits into 00, 01 and 30.500; the fraction is dropped, giving 90 s
			// and durationMs 90000. Any other number of parts is parsed whole as milliseconds, as
			// with "15000".
			runtime = runtime.replace(":", "|");

			String[] relapseTimes = runtime.split("\\|");

			// hh:mm:ss.xxx
			if (relapseTimes.length == 3) {
				int hp = Integer.parseInt(relapseTimes[0]) * 60 * 60;
				int mp = Integer.parseInt(relapseTimes[1]) * 60;
				String sp = relapseTimes[2].split("\\.")[0];

				int sec = Integer.parseInt(sp) + mp + hp;

				durationMs = sec * 1000;
			} else {
				durationMs = Integer.parseInt(config.getDurations().get(entryIndex));
			}

			startTrackUrl = config.getTrackingUrls(2).get(entryIndex);
			quarterTrackUrl = config.getTrackingUrls(3).get(entryIndex);
			halfTrackUrl = config.getTrackingUrls(4).get(entryIndex);
			threeQuarterTrackUrl = config.getTrackingUrls(5).get(entryIndex);
			skipTrackUrl = config.getTrackingUrls(6).get(entryIndex);
			extraUrl = config.getExtraUrls().get(entryIndex);
			closeTrackUrl = config.getCloseTrackUrls().get(entryIndex);
			impressionUrl = config.getImpressionUrls().get(entryIndex);
			endcardUrl = config.getEndcardUrls().get(entryIndex);
			endcardAltUrl = config.getEndcardAltUrls().get(entryIndex);
			adType = config.getAdTypes().get(entryIndex);
			landingUrl = config.getLandingUrls().get(entryIndex);
			lastTrackUrl = config.getLastTrackUrls().get(entryIndex);
			// Boolean.parseBoolean gives false for anything other than "true" (any case),
			// including null, so a missing flag turns skipping or the end card off.
			skippable = Boolean.parseBoolean(config.getSkippableFlags().get(entryIndex));
			showEndcard = Boolean.parseBoolean(config.getShowEndcardFlags().get(entryIndex));

			urlParts = urlList.split("\\^");

			mainHandler.post(new PlayerStarter(this));
		}
	}

	/**
	 * Sends one tracking request on a new daemon thread and returns at once. The caller neither
	 * waits for the request nor sees its outcome.
	 */
	public final void startTagCheck(String url) {
		AdTagChecker adTagChecker = new AdTagChecker(this, url);
		adTagChecker.setDaemon(true);
		adTagChecker.start();
	}

	/**
	 * Posts a CallbackNotifier to the main thread, so the result reaches the listener there
	 * whichever thread calls this.
	 */
	@Override
	public void adcallbackmessage(final ZenleroResult ac) {
		mainHandler.post(new CallbackNotifier(this, ac));

	}

	/*
	 * 현재 엔트리의 파일이 완전히 받아져 있으면 false를 리턴하고, 없으면 다운로드를 걸고 다음 엔트리를 확인한다.
	 */
	public final boolean tryNextFile() {

		// Walks the entries recursively from entryIndex. It returns false, leaving entryIndex on
		// the first entry whose cached file is complete. For each incomplete entry it queues a
		// download (unless one is already queued) and moves on, returning true at the last entry.
		// Empty URLs are skipped. For example, with three entries of which only the second is
		// cached, the first is queued and the call returns false with entryIndex 1. Any exception,
		// such as running past the list, returns true.
		try {

			String url = config.getFileUrls().get(entryIndex);

			// url이 비어 있으면 다음 엔트리로 넘어간다.
			if (TextUtils.isEmpty(url)) {
				Tracker.logTrace();
				entryIndex++;
				return tryNextFile();
			}

			int lastIndex = url.split("\\/").length;

			fileName = url.split("\\/")[lastIndex - 1];
			if (isFileComplete(url, fileName)) {
				new StringBuilder("파일이 존재함 ").append(fileName);
				Tracker.logTrace();
				return false;
			} else {
				// 광고 파일 없는 경우.
				new StringBuilder("파일이 없음 ").append(fileName);
				Tracker.logTrace();

				if (entryIndex < config.getFileUrls().size()) {
					Tracker.logVerbose();
					if (!AdCacheManager.isQueued(url)) {
						cacheManager.enqueueDownload(url, fileName);
					}
					if (entryIndex == (config.getFileUrls().size() - 1)) {
						return true;
					} else {
						entryIndex++;
						return tryNextFile();
					}
				}
			}

		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * Builds the player. rootLayout, inside this view, holds the black vertical contentLayout with
	 * the SurfaceView, plus the top-right label. Skippable ads also get a click button at
	 * bottom-left and six stacked skip images at bottom-right. The method resets the shared
	 * MediaPlayer with this object as every listener, prepares the video and starts a
	 * ProgressMonitor thread.
	 */
	@SuppressWarnings("deprecation")
	public final void setupViews() throws IOException {
		result = ZenleroResult.SKIP;
		rootLayout = new FrameLayout(appContext);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceContainer = new FrameLayout(appContext);

		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		// label setting
		label = new TextView(appContext);

		label.setTypeface(Typeface.MONOSPACE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.setMargins(0, 14, 9, 0);

		label.setTextSize(16);
		labelContainer = new FrameLayout(appContext);
		labelContainer.setLayoutParams(lp);

		label.setPaintFlags(label.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		label.setTextColor(Color.parseColor("#FFFFFF"));
		label.setLayoutParams(lp);

		labelContainer.addView(label);

		// contents setting
		contentLayout = new LinearLayout(appContext);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		contentLayout.setBackgroundColor(Color.BLACK);
		lp2.weight = 1.0f;
		contentLayout.setLayoutParams(lp2);
		contentLayout.setGravity(Gravity.CENTER);

		this.addView(rootLayout);
		rootLayout.addView(contentLayout);

		surfaceView = new SurfaceView(appContext);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		surfaceView.setLayoutParams(lp4);
		surfaceView.setOnClickListener(new NoOpClickListener(this));

		sizeKnown = false;
		preparedFlag = false;

		// A player left from an earlier play is reset rather than recreated. reset clears its data
		// source, so prepareMediaPlayer can set a new one.
		if (mediaPlayer == null) {

			mediaPlayer = new MediaPlayer();
		} else {

			mediaPlayer.reset();
		}

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setVolume(1.0f, 1.0f);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		surfaceContainer.addView(surfaceView);
		rootLayout.addView(labelContainer);
		contentLayout.addView(surfaceContainer);
		surfaceWidth = surfaceView.getWidth();
		surfaceHeight = surfaceView.getHeight();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The video is prepared only when the major part of Build.VERSION.RELEASE is above 3;
		// "4.4.2" gives 4 and "10" gives 10. A release string whose first part is not a number
		// throws NumberFormatException out of this method.
		if (Integer.parseInt(android.os.Build.VERSION.RELEASE.split("\\.")[0]) > 3) {
			this.prepareMediaPlayer();
		}
		// SurfaceCallback is registered only after prepareMediaPlayer has run.
		surfaceHolder.addCallback(new SurfaceCallback(this));
		contentLayout.setVisibility(View.VISIBLE);

		surfaceView.setVisibility(View.VISIBLE);
		/* make video framesize */
		updateSurfaceLayout();

		if (skippable) {
			FrameLayout bottomLayout = new FrameLayout(appContext);

			FrameLayout.LayoutParams bottomBar = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			bottomBar.gravity = Gravity.BOTTOM | Gravity.RIGHT;

			bottomLayout.setLayoutParams(bottomBar);

			LinearLayout buttonLayout = new LinearLayout(appContext);

			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			buttonLayout.setLayoutParams(lp6);

			clickLayout = new LinearLayout(appContext);
			skipLayout = new LinearLayout(appContext);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			params.gravity = Gravity.BOTTOM | Gravity.END;
			params.setMargins(0, 0, 9, 24);
			cParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			cParams.setMargins(24, 0, 0, 24);

			// Each loadBitmap call blocks until its download finishes, so with an empty cache this
			// method waits on seven downloads in turn.
			Bitmap clickImage = loadBitmap("/button/click.png");
			Bitmap skip5 = loadBitmap("/button/5_skip.png");

			// scale the buttons by screen density
			if (clickImage == null || skip5 == null) {
				// an image that could not be downloaded leaves its button at its wrapped size
			} else if (densityDpi <= 320) {
				// At 320 dpi or below, only the click button is scaled, to 80%; the skip images
				// keep their wrapped size.
				Tracker.logInfo();
				cParams.width = (int) (clickImage.getWidth() * 0.8);
				cParams.height = (int) (clickImage.getHeight() * 0.8);

			} else if (320 < densityDpi && densityDpi < 560) {
				// For example, a 100×40 click image at 480 dpi becomes 120×48, and the skip images
				// are scaled to 150%.
				cParams.width = (int) (clickImage.getWidth() * 1.2);
				cParams.height = (int) (clickImage.getHeight() * 1.2);

				params.width = (int) (skip5.getWidth() * 1.5);
				params.height = (int) (skip5.getHeight() * 1.5);
			} else {
				// At 560 dpi and above, the click button is scaled to 150% and the skip images to
				// twice their size.
				cParams.width = (int) (clickImage.getWidth() * 1.5);
				cParams.height = (int) (clickImage.getHeight() * 1.5);

				params.width = (skip5.getWidth() * 2);
				params.height = (skip5.getHeight() * 2);
				Tracker.logInfo();
			}

			new StringBuilder("dpi : ").append(densityDpi);
			Tracker.logInfo();

			// skip,click 미리 만들어놓고 setVisibility로 처리함.

			clickButton = new ImageView(appContext);

			// cParams is shared by clickButton and clickLayout, and params by skipLayout and all
			// six skip images, so one size change affects all of them.
			clickButton.setLayoutParams(cParams);

			clickButton.setImageBitmap(clickImage);

			clickButton.setOnClickListener(new ClickThroughListener(this));
			clickLayout.addView(clickButton);
			// The click layer starts GONE.
			clickLayout.setVisibility(View.GONE);

			skipLayout.setLayoutParams(params);
			clickLayout.setLayoutParams(cParams);

			skipButton5 = new ImageView(appContext);
			skipButton5.setLayoutParams(params);
			skipButton5.setImageBitmap(skip5);

			Bitmap skip4 = loadBitmap("/button/4_skip.png");
			skipButton4 = new ImageView(appContext);
			skipButton4.setLayoutParams(params);
			skipButton4.setImageBitmap(skip4);

			Bitmap skip3 = loadBitmap("/button/3_skip.png");
			skipButton3 = new ImageView(appContext);
			skipButton3.setLayoutParams(params);
			skipButton3.setImageBitmap(skip3);

			Bitmap skip2 = loadBitmap("/button/2_skip.png");
			skipButton2 = new ImageView(appContext);
			skipButton2.setLayoutParams(params);
			skipButton2.setImageBitmap(skip2);

			Bitmap skip1 = loadBitmap("/button/1_skip.png");
			skipButton1 = new ImageView(appContext);
			skipButton1.setLayoutParams(params);
			skipButton1.setImageBitmap(skip1);

			Bitmap skip0 = loadBitmap("/button/0_skip.png");
			skipButton0 = new ImageView(appContext);
			skipButton0.setLayoutParams(params);
			skipButton0.setImageBitmap(skip0);
			// All six skip images start GONE. Only skipButton0 gets a click listener in this
			// method.
			skipButton5.setVisibility(View.GONE);
			skipButton4.setVisibility(View.GONE);
			skipButton3.setVisibility(View.GONE);
			skipButton2.setVisibility(View.GONE);
			skipButton1.setVisibility(View.GONE);
			skipButton0.setVisibility(View.GONE);

			skipLayout.addView(skipButton5);
			skipLayout.addView(skipButton4);
			skipLayout.addView(skipButton3);
			skipLayout.addView(skipButton2);
			skipLayout.addView(skipButton1);
			skipLayout.addView(skipButton0);

			skipButton0.setOnClickListener(new CloseClickListener(this));

			rootLayout.addView(clickLayout);
			rootLayout.addView(skipLayout);
		}

		// The progress monitor runs on its own thread, which releasePlayer interrupts.
		progressThread = new Thread(new ProgressMonitor(this));
		if (progressThread != null && !progressThread.isAlive()) {
			progressThread.start();
		}

	}

	/**
	 * Sizes the SurfaceView's layout params to the screen while keeping the video's aspect ratio:
	 * portrait fills the width and landscape fills the height. For example, in portrait 1080 px
	 * wide, a 1280×720 video gets height 720×1080/1280 = 607 by integer division. In landscape
	 * 1080 px high it gets width 1920. While the video size is still 0, the surface fills the
	 * screen.
	 */
	public final void updateSurfaceLayout() {
		if (appContext != null) {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			int windowWidth = this.getContext().getResources()
					.getDisplayMetrics().widthPixels;
			int windowHeight = this.getContext().getResources()
					.getDisplayMetrics().heightPixels;

			if (mediaPlayer != null) {
				videoWidth = mediaPlayer.getVideoWidth();
				videoHeight = mediaPlayer.getVideoHeight();
			}

			if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.width = windowWidth;
				lp.height = videoWidth > 0 ? videoHeight * windowWidth
						/ videoWidth : windowHeight;
			} else {
				lp.width = videoHeight > 0 ? videoWidth * windowHeight
						/ videoHeight : windowWidth;
				lp.height = windowHeight;
			}
		}
	}

	public final void reload() {
		// Each call runs DelayedPlayStarter on a new background thread.
		Thread reloadThread = new Thread(new DelayedPlayStarter(this));
		if (reloadThread.isAlive()) {
			reloadThread.interrupt();
		}

		reloadThread.start();
	}

	/**
	 * Cancels both countdown timers when they exist.
	 */
	final void stopTimers() {
		if (progressTimer != null)
			progressTimer.cancel();
		if (timer != null)
			timer.cancel();
	}

	final void clearEndcard() {
		// The WebView is detached from its container first, so it is out of the view tree when it
		// is destroyed.
		webContainer.removeAllViews();
		webView.destroy();
	}

	// plays the ad again: asks the ad server for it by its number (pendingAd), whose answer holds only that ad, and starts it anew
	final void loadAd() {
		removeAllViews();
		entryIndex = 0;
		// The request runs off the main thread. onStart moves back to the main thread before
		// startLoading creates views, and onEnd reports the current result.
		new Thread(new AdRequestTask(this, false, new PlaybackListener() {
			@Override
			public void onStart() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						startLoading();
					}
				});
			}

			@Override
			public void onEnd() {
				reportResult();
			}
		})).start();
	}

	/**
	 * Reports whether the mobile or Wi-Fi network from activity's ConnectivityManager is
	 * connected. Any exception, such as a null activity, counts as connected, so this returns
	 * false only when both networks are known to be down.
	 */
	public final boolean isNetworkAvailable() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mobileInfo != null && mobileInfo.isConnected()) {
				haveConnectedMobile = true;
			}

			if (wifiInfo != null && wifiInfo.isConnected()) {
				haveConnectedWifi = true;
			}
		} catch (Exception e) {
			haveConnectedWifi = true;
		}

		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Stops the progress timer, empties rootLayout, interrupts trackingThread and releases the
	 * shared player. The other timer is left to stopTimers.
	 */
	public final void stop() {

		if (progressTimer != null)
			progressTimer.cancel();
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		if (trackingThread != null && trackingThread.isAlive()) {
			trackingThread.interrupt();
		}

		releasePlayer();
	}

	public final void reportResult() {
		adcallbackmessage(result);
	}

	/**
	 * Interrupts the progress thread, clears mediaTag and releases the static player. It then sets
	 * the player to null, so later calls to trackProgress, updateSurfaceLayout and setupViews find
	 * no player. Errors are ignored.
	 */
	public final void releasePlayer() {

		try {
			if (mediaPlayer != null) {
				if (progressThread != null && progressThread.isAlive()) {
					progressThread.interrupt();
				}
				mediaTag = "";
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sets result unless it is already ERROR. A skippable ad longer than 60 s succeeds once 60 s
	 * have played, and a skippable ad of 60 s or less succeeds only when completed. A
	 * non-skippable ad always succeeds, and every other case is SKIP. For example, a skippable 90
	 * s ad stopped at 65 s is SUCCESS, and stopped at 40 s it is SKIP.
	 */
	public final void updateResult() {
		if (result != ZenleroResult.ERROR) {
			if (skippable && Math.floor(durationMs / 1000) > 60
					&& currentSec >= 60) {
				result = ZenleroResult.SUCCESS;
			} else if (skippable && Math.floor(durationMs / 1000) <= 60
					&& completed == 1) {
				result = ZenleroResult.SUCCESS;
			} else {

				if (!skippable) {
					result = ZenleroResult.SUCCESS;
				} else {
					result = ZenleroResult.SKIP;
				}

			}

			new StringBuilder("set CallBack : ").append(result.name());
			Tracker.logDebug();

		}

	}

	/**
	 * Joins zone, channel, pathSuffix and the query values into the ad request URL. Only the
	 * device model is URL-encoded, with spaces becoming '+'; if encoding fails, the device value
	 * is empty. Null fields such as visitorId appear as the text "null".
	 */
	public final String buildAdRequestUrl() {
		String model = Build.MODEL;
		String encodedModel = "";
		try {
			encodedModel = URLEncoder.encode(model, "UTF-8");
		} catch (Exception e) {
		}
		return adBaseUrl + zone + "/" + channel + pathSuffix + "?xml="
				+ xmlType + "&cat2=" + cat2 + "&ads_no=" + adNo + "&osv="
				+ Build.VERSION.RELEASE + "&device=" + encodedModel
				+ "&vdid=" + visitorId + "&sdk=" + Version.VERSION
				+ "&ac=10";
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	/**
	 * Marks the play complete and settles result, then sends the skip URL if neither trackProgress
	 * path did. It hides the video and shows the end card container. With an end card, endcardUrl
	 * is requested when endcardState is 0 and the result is not reported here; without one, the
	 * result is reported at once. The shared player is released last.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Tracker.logInfo();
		completed = 1;
		updateResult();
		if (!endcardPlayed) {
			startTagCheck(skipTrackUrl);
			endcardPlayed = true;
		}
		surfaceView.setVisibility(View.GONE);

		if (webContainer != null && showEndcard) {
			webContainer.setVisibility(View.VISIBLE);
		}

		removeView(contentLayout);

		if (endcardState == 0 && showEndcard) {
			startTagCheck(endcardUrl);
		} else if (!showEndcard) {
			reportResult();
		}

		releasePlayer();

	}

	/**
	 * Marks the result as ERROR. Returning false makes MediaPlayer call onCompletion next, which
	 * runs the normal end-of-play path with this result.
	 */
	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {

		result = ZenleroResult.ERROR;
		return false;
	}

	/**
	 * Returns false so that info events are not treated as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {

		return false;
	}

	/**
	 * Records the video size and sets sizeKnown and preparedFlag, then starts playback as soon as
	 * preparation ends.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		videoWidth = arg0.getVideoWidth();
		videoHeight = arg0.getVideoHeight();

		preparedFlag = true;
		sizeKnown = true;

		if (arg0 != null)
			arg0.start();
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
	}

	/**
	 * Stores the new size in changedWidth and changedHeight only; the surface layout is not
	 * recomputed here.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer arg0, int width, int height) {

		sizeKnown = true;

		changedWidth = width;
		changedHeight = height;

	}
}
