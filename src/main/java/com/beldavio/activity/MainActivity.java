/*
 * Hosts the app's web pages in a WebView that starts at the url_index resource, and connects those
 * pages to native sound, notification, upload and connectivity features. Pages reach native code
 * through a JavaScript object named "tfsound". Its calls run off the UI thread and mostly post
 * message codes to one main-looper Handler. That Handler downloads or reuses a cached sound file,
 * loads it into SoundPool and plays it once loading completes, or builds the status-bar
 * notification. File-upload requests park a WebView callback in a field until the camera or
 * gallery result comes back through onActivityResult. A connectivity receiver keeps haveNet, which
 * the WebView client reads to block in-site navigation and show throttled offline hints.
 */
package com.beldavio.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvefen.R;
import com.beldavio.application.LXApplication;
import com.beldavio.utils.DownLoadThread;
import com.beldavio.utils.FileUtils;
import com.beldavio.utils.Global;
import com.beldavio.utils.HttpGetUtils;
import com.beldavio.utils.ImageUtils;
import com.beldavio.utils.Log;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity {

	private static final String netAction = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * A second back press within 2000 ms of this time finishes the activity; a later press only
	 * resets it.
	 */
	private long exitTime = 0;// 程序退出计时基准时间
	/**
	 * Last time an offline toast was allowed; both WebView client paths wait more than 2999 ms
	 * after this before another.
	 */
	private long hintNotNetworkTime = 0;// 没有网络的提示时间基准
	/**
	 * While the app is in background, hints pass only if more than 600000 ms have gone by since
	 * this time.
	 */
	private long hintBGNotNetworkTime = 0;//后台相应时间的基准
	private WebView webView = null;
	/**
	 * Pending upload callbacks: the single-Uri one comes from openFileChooser, the array one from
	 * onShowFileChooser; onActivityResult answers whichever is set, preferring the single one,
	 * then clears both.
	 */
	private ValueCallback<Uri> mUploadMessage = null;
	private ValueCallback<Uri[]> mUploadMessageArray = null;
	private SoundPool soundPool = null;
	/**
	 * Stream id from the last SoundPool.play; 0 means nothing has played, and stopSound then does
	 * nothing.
	 */
	private int streamId = 0;
	/**
	 * Sample id set by the load listener; while it is 0, playSound is a no-op and
	 * DOWNLOADPLAYSOUND always queues a load.
	 */
	private int soundId = 0;
	/**
	 * Taken from the LOADPLAYSOUND message object, so it is null whenever a sound was queued
	 * without a path, which forces a reload next time.
	 */
	private String soundPath = null;// 已载入 SoundPool 的声音文件
	/**
	 * Created in registerHandler on the main looper; bridge calls, download threads and the
	 * SoundPool listener all reach the UI thread through it.
	 */
	private Handler handler = null;

	private PowerManager.WakeLock wakeLock = null;// 电源操作类
	private NetChangeReceiver receiver = null;// 广播接收类

	// notifycation 参数设置
	private String messageTitle;
	/**
	 * Written by sendNotify on the bridge thread and read later by sendNotifyMessage on the main
	 * thread, so a second call before the first is handled overwrites them.
	 */
	private String messageContent;
	private long vibrateTime;
	private boolean needSustained;
	/**
	 * Vibration pattern of delay then on-time: index 0 stays 0 and index 1 is copied from
	 * vibrateTime, so 1000 gives {0, 1000}, one immediate one-second buzz.
	 */
	private long[] vibrateTimeArr = new long[2];
	/**
	 * Loop count for SoundPool.play: -1 loops until stopped, n repeats n extra times; the bridge's
	 * playSound turns times 3 into 2, i.e. three plays.
	 */
	private int playSoundTimes = 0;

	// 网络状态的控制
	private boolean haveNet = true;

	// 相机拍照保存图片临时路径
	private Uri imageUri = null;

	// 静态常量
	public static final int FILECHOOSER_RESULTCODE_ALBUM = 5174;
	/**
	 * Only ALBUM and PHOTOGRAPH are started by selectPicture and accepted by onActivityResult.
	 */
	public static final int FILECHOOSER_RESULTCODE_PHOTOGRAPH = 5173;
	public static final int FILECHOOSER_RESULTCODE_PHOTOGRAPH_CROP = 5175;
	static final int LOAD_ING = 99;
	static final int LOAD_COMPLETE = 100;
	static final int LOAD_ERROR = 101;

	// 状态量
	private boolean error = false;

	// 登陆界面和首页界面的地址
	private String loginUrl = null;
	/**
	 * Together with loginUrl, a finished page whose URL starts with either clears the back
	 * history, so back cannot return past these pages.
	 */
	private String indexUrl = null;

	/**
	 * Order matters: initView must come before setWebView, which uses webView, pBar and webLayout.
	 * Page callbacks for the first load are posted to the UI thread and cannot run until onCreate
	 * returns, by which time registerHandler has created the handler they send to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d1("MainActivity created before ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Index 0 is the wait before vibrating.
		vibrateTimeArr[0] = 0;
		initView();
		setWebView();
		registerHandler();
		// Removes session cookies on every launch; this also creates the CookieSyncManager
		// instance that onPageFinished syncs later.
		clearCookie();
		initPlaySound();
		registerNetChangeReceiver();
		acquireWakeLock();
		LXApplication.getAppInstance().startLocation();

		// Replaces the default handler for every thread in the process. A Toast needs a Looper, so
		// a new thread prepares one and shows it; the crashing thread sleeps 2 s to let the toast
		// appear, then finishes and kills the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread,  Throwable ex) {
				new Thread() {
					public void run() {
						Looper.prepare();
						Toast.makeText(getApplicationContext(),
								"很抱歉，程序出现异常，即将退出。请稍后重新打开应用", Toast.LENGTH_LONG)
								.show();
						Looper.loop();
					}
				}.start();

				try {
					// 让程序睡眠2s，保证有足够的时间推出应用
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				finish();
				// Killing the process also ends the looper thread above, whose Looper.loop would
				// otherwise never return.
				android.os.Process.killProcess(android.os.Process.myPid());  //结束整个进程
			}
		});
		// 打开提醒gps
		openGPSHint();
		Log.d1("file Dir:" + FileUtils.makeDirectory(null));
	}

	/**
	 * Hands the chosen or captured image to the pending upload callback after compressing it. A
	 * camera capture is deleted once compressed and imageUri is cleared. A cancel, missing data or
	 * any exception answers the callback with null. selectPicture also calls this directly with
	 * RESULT_CANCELED to answer null when storage is unavailable.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.d("onActivityResult");
		// Any other request code returns here and leaves the pending callbacks untouched.
		if (requestCode != FILECHOOSER_RESULTCODE_ALBUM &&
				requestCode != FILECHOOSER_RESULTCODE_PHOTOGRAPH) {
			return;
		}
		if (mUploadMessage != null || mUploadMessageArray != null) {
			boolean hasUploadPicture = false;
			String uploadPicturePath = null;
			if (resultCode == RESULT_OK) {
				try {
					if (requestCode == FILECHOOSER_RESULTCODE_ALBUM) {
						if (intent != null) {
							// A gallery pick returns a content Uri in the intent;
							// FileUtils.getPath resolves it to a file path before compressing.
							String path = FileUtils.getPath(this, intent.getData());
							uploadPicturePath = ImageUtils.compressImage(this,
									path);
						}
					} else {
						if (imageUri != null) {
							// The camera wrote to the imageUri that selectPicture passed as
							// EXTRA_OUTPUT, so the result intent's data is not used here.
							String path = imageUri.getPath();
							uploadPicturePath = ImageUtils.compressImage(this,
									path);
							FileUtils.deleteFile(path);
							imageUri = null;
						}
					}
					if (uploadPicturePath != null) {
						hasUploadPicture = true;
						Uri uriByUpload = Uri.parse("file://"
								+ uploadPicturePath);
						if(mUploadMessage != null){
						mUploadMessage.onReceiveValue(uriByUpload);
						}else if(mUploadMessageArray != null){
							mUploadMessageArray.onReceiveValue(new Uri[]{uriByUpload});
						}
					}
				} catch (Exception e) {
					hasUploadPicture = false;
				}
			}
			// The callback is always answered, with null when no picture is available, so the
			// page's file-chooser request ends.
			if (!hasUploadPicture) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				} else if (mUploadMessageArray != null) {
					mUploadMessageArray.onReceiveValue(null);
				}
			}
			mUploadMessage = null;
			mUploadMessageArray = null;
		}
	}

	/**
	 * maxStreams is 1, so only one sound plays at a time. load is asynchronous, so playback is
	 * started from the completion listener rather than from the code that calls load.
	 */
	private void initPlaySound() {
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						// The finished sample becomes the current one, and PLAYSOUND plays it with
						// the playSoundTimes value in effect when the message is handled.
						soundId = sampleId;
						// 加载完成后播放
						handler.sendEmptyMessage(Global.PLAYSOUND);
						Log.d("sound fiel load finish");
					}
				});
	}

	/**
	 * CookieSyncManager.createInstance must run before any getInstance call, including the one in
	 * onPageFinished.
	 */
	private void clearCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Runs all sound and notification steps on the main thread. NOTIFICATIONMESSAGE resolves the
	 * notification sound to a cached file, downloading it if absent, and ends in sendNotifyMessage
	 * directly or through DOWNLOADCOMPLETE. DOWNLOADPLAYSOUND does the same for playback and ends
	 * in LOADPLAYSOUND; the SoundPool listener then sends PLAYSOUND. Every branch returns false,
	 * so Handler.handleMessage also runs.
	 */
	@SuppressLint("HandlerLeak")
	private void registerHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_COMPLETE:
					Log.d("load complete");
					// error is cleared on page start and set by onReceivedError, so a failed page
					// keeps webLayout as it was.
					if (!error) {
						webLayout.setVisibility(View.VISIBLE);
					}
					break;
				case LOAD_ERROR:
					Log.d("load error");
					// Checked again because a newer page start may already have cleared error
					// before this message is handled.
					if (error) {
						webLayout.setVisibility(View.GONE);
					}
					break;
				case Global.DOWNLOADCOMPLETE: // 通知声音文件下载完成
					// arg1 1 is taken to mean obj holds a usable file path; any other value gives
					// a notification with the default sound.
					if (msg.arg1 == 1) {
						sendNotifyMessage((String) msg.obj);
					} else {
						sendNotifyMessage(null);
					}
					Log.d("down load complete");
					break;
				case Global.NOTIFICATIONMESSAGE: // 加载通知声音文件
					String saveUrl = (String) msg.obj;
					// A null URL skips the download and goes straight to DOWNLOADCOMPLETE with
					// arg1 0, i.e. the default sound.
					if (saveUrl == null) {
						Message loadMsg = Message.obtain();
						loadMsg.what = Global.DOWNLOADCOMPLETE;
						loadMsg.arg1 = 0;
						handler.sendMessage(loadMsg);
						return false;
					}
					String savePath = FileUtils.makeDirectory(null);
					if (savePath == null) {
						sendNotifyMessage(null);
						return false;
					}
					String fileName = saveUrl.substring(saveUrl.lastIndexOf("/") + 1);
					String fileFullPath = savePath + "/" + fileName;
					if (!FileUtils.isFileExists(fileFullPath)) { // 音频文件不存在
						// The thread receives this handler and DOWNLOADCOMPLETE as its reply code,
						// so the notification is sent only after it reports back.
						DownLoadThread dLThread = new DownLoadThread(saveUrl,
								fileFullPath, handler, Global.DOWNLOADCOMPLETE, 512L);
						dLThread.start();
					} else {
						sendNotifyMessage(fileFullPath);
						Log.d("fileFullPath:" + fileFullPath);
					}
					break;
				case Global.DOWNLOADPLAYSOUND: // 加载播放声音文件
					String msgSoundUrl = (String) msg.obj;
					if (msgSoundUrl == null) {
						Message loadMsg = Message.obtain();
						loadMsg.what = Global.LOADPLAYSOUND;
						loadMsg.arg1 = 0;
						handler.sendMessage(loadMsg);
						return false;
					}
					// Unlike the notification branch there is no early return on a null directory.
					// The path then reads "null/<name>", the existence check is skipped, and the
					// else branch loads the bundled sound with arg1 3.
					String saveSoundPath = FileUtils.makeDirectory(null);
					String soundFileName = msgSoundUrl.substring(
							msgSoundUrl.lastIndexOf("/") + 1);
					String soundfileFullPath = saveSoundPath + "/"
							+ soundFileName;
					if (saveSoundPath != null && !FileUtils.isFileExists(soundfileFullPath)) { // 音频文件不存在
						DownLoadThread dLThread = new DownLoadThread(
								msgSoundUrl, soundfileFullPath, handler,
								Global.LOADPLAYSOUND, 512L);
						dLThread.start();
					} else {
						// The loaded sample is reused only if one exists and was loaded from this
						// exact path; otherwise a LOADPLAYSOUND is queued and playback waits for
						// the load listener.
						if (soundId == 0 || !soundfileFullPath.equals(soundPath)) { // 判断是否加载了这个音乐文件
							Message loadMsg = Message.obtain();
							loadMsg.what = Global.LOADPLAYSOUND;
							if (saveSoundPath != null) {
								loadMsg.obj = soundfileFullPath;
								loadMsg.arg1 = 1;
							} else {
								loadMsg.arg1 = 3;
							}
							handler.sendMessage(loadMsg);
						} else {
							playSound(playSoundTimes);
							Log.d("test soundID:" + soundId);
						}
						Log.d("palay sound fileFullPath:" + soundfileFullPath);
					}
					break;
				case Global.LOADPLAYSOUND: // 声音文件就绪，载入SoundPool
					// arg1 1 loads the file named in obj; arg1 0 (null URL), 3 (no storage) or any
					// other value loads the bundled raw incomingorder.
					soundPath = (String) msg.obj;
					if (msg.arg1 == 1) {
						soundId = soundPool.load((String) msg.obj, 1);
					} else {
						soundId = soundPool.load(MainActivity.this,
								R.raw.incomingorder,
								1);
					}
					break;
				case Global.PLAYSOUND: // 播放声音
					playSound(playSoundTimes);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Only shows a toast when the GPS provider is off; it does not open any settings screen.
	 */
	private void openGPSHint() {
		Log.d("open gps");
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则提示
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps) {
			Toast.makeText(this, "为了更精确定位，请打开GPS",
					Toast.LENGTH_LONG).show();
		}
	}

	private RelativeLayout webLayout;
	private ProgressBar pBar;
	private Button flushButton;

	/**
	 * Looks up the views used across the class and builds loginUrl and indexUrl by appending fixed
	 * paths to the url_index string with no separator added.
	 */
	private void initView() {
		setContentView(R.layout.activity_main);
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView1);
		webLayout = (RelativeLayout) findViewById(R.id.web_layout);
		flushButton = (Button) findViewById(R.id.flush_btn);
		flushButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		loginUrl = (String) getResources().getText(R.string.url_index)
				+ "login/login";
		indexUrl = (String) getResources().getText(R.string.url_index)
				+ "index/index.html";
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView.setFadingEdgeLength(0);
		WebSettings wbs = webView.getSettings();
		wbs.setJavaScriptEnabled(true);
		wbs.setJavaScriptCanOpenWindowsAutomatically(true);
		wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wbs.setAppCacheEnabled(true);
		wbs.setAllowFileAccess(true);
		wbs.setDomStorageEnabled(true);
		wbs.setGeolocationEnabled(true);
		wbs.setSavePassword(false);

		// A fixed token is appended to the default user agent, so requests from this WebView carry
		// it on every load.
		String agent = wbs.getUserAgentString() + " 0xiaoApp";
		wbs.setUserAgentString(agent);

		webView.setVerticalFadingEdgeEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The first load starts before the clients below are attached; both are set before
		// onCreate returns, so they still get this load's callbacks.
		webView.loadUrl((String) getResources().getText(R.string.url_index));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.d("title " + title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Nothing in this class makes the bar visible again after it hides at 100, so it
				// only shows progress for the first load.
				pBar.setProgress(newProgress);
				if (newProgress == 100) {
					pBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			// These two overloads carry no @Override; WebView versions that predate
			// onShowFileChooser call them by signature. Both route to selectPicture with
			// mUploadMessage set.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				Log.d("openFileChooser  acceptType:" + acceptType.toString() + " capture:" + capture);
				mUploadMessage = uploadMsg;
				Log.d("uploadMsg:"+ uploadMsg.toString());
				selectPicture();
			}

			// Returning true tells WebView the app will answer filePathCallback, which happens in
			// onActivityResult or the dialog's cancel button.
			@Override
			public boolean onShowFileChooser(
					WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				mUploadMessageArray = filePathCallback;
				selectPicture();
				return true;
			}
			
			public ValueCallback<Uri> getValueCallback() {
				return mUploadMessage;
			}

			// Replaces the built-in alert. Both the button and a back-key cancel resolve the
			// JsResult, which the page's script waits on.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("快跑者")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
						dialog.dismiss();
					}
				});
				builder.setIcon(R.drawable.ic_launcher);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			// confirm() makes the page's confirm return true; the neutral button and a back-key
			// cancel make it return false.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("快跑者")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
								dialog.dismiss();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
						dialog.dismiss();
					}
				});
				builder.setIcon(R.drawable.ic_launcher);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() { // 重写用WebView
			// Runs on a WebView background thread for each resource request and always returns
			// null, so requests load as usual. When offline, it shows at most one hint every 3 s
			// in foreground, e.g. a hint 1 s after the last is skipped and one 4 s after is shown.
			// In background, a hint needs more than 600000 ms since the last background window
			// reset.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				if (!haveNet) {
					long curTime = System.currentTimeMillis();
					if (curTime - hintNotNetworkTime > 2999) {
						boolean hint = false;
						if (!isBackground()) {
							hint = true;
						}
						// This check runs in foreground too, so the ten-minute background window
						// restarts from any hint that passes it.
						if(curTime - hintBGNotNetworkTime > 600000) {
							hint = true;
							hintBGNotNetworkTime = curTime;
						}
						hintNotNetworkTime = curTime;
						if(hint)
						runOnUiThread(new Runnable() { // 此回调在 WebView 的后台线程
							public void run() {
						Toast.makeText(MainActivity.this,
								"请连接网络，\"快跑者\"正常工作需要网络", Toast.LENGTH_LONG).show();
							}
						});
					}
					Log.d1("shouldInterceptRequest");
				}
				return null;
			}

			// Clears error so the coming LOAD_COMPLETE can show webLayout; LOAD_ING has no case in
			// the handler and falls to default.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("pagestarted url:" + url);
				super.onPageStarted(view, url, favicon);
				Message msg = new Message();
				error = false;
				msg.what = LOAD_ING;
				handler.sendMessage(msg);
			}

			// Checks in order. "tel:" links open the dialer. URLs not starting with url_index open
			// in another app and never reach the tfsound bridge. In-site links while offline are
			// blocked with a throttled toast. Anything else returns false and loads here.
			// Returning true means WebView does not load the URL.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("override  url:" + url);
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// 没有应用可以处理拨号事件。
						Log.e("Error dialing " + url + ": " + ex.toString());
					}
					return true;
				}
				if (!url.startsWith((String) getResources().getText(R.string.url_index))) {
					// 站外网页用浏览器打开，不能调用 tfsound
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ex) {
						Log.e("Error opening " + url + ": " + ex.toString());
					}
					return true;
				}
				// Blocking here keeps the current page on screen instead of loading an error page
				// while offline.
				if (!haveNet) {
					if(System.currentTimeMillis() - hintNotNetworkTime > 2999) {
						hintNotNetworkTime = System.currentTimeMillis();
					Toast.makeText(MainActivity.this,
						"请连接网络，\"快跑者\"正常工作需要网络", Toast.LENGTH_LONG).show();
					}
					Log.d1("shouldOverrideUrlLoading");
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieSyncManager.getInstance().sync();
				Log.d("page finish url:" + url);
				super.onPageFinished(view, url);
				/* 加载完成后想线程发送信息 */
				Message msg = new Message();
				msg.what = LOAD_COMPLETE;
				handler.sendMessage(msg);
				// Clearing history here keeps the current page, making login or index the oldest
				// entry so back from it reaches the exit prompt.
				if (url.startsWith(loginUrl)
						|| url.startsWith(indexUrl)) {
					webView.clearHistory();
				}
			}

			// error stays true until the next onPageStarted, so the LOAD_COMPLETE that usually
			// follows a failed load leaves webLayout unchanged.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("receive error url:" + failingUrl);
				error = true;
				Message msg = new Message();
				msg.what = LOAD_ERROR;
				handler.sendMessage(msg);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Exposed to page script under the name "tfsound"; only methods marked
		// @JavascriptInterface are callable.
		webView.addJavascriptInterface(new WebAppInterface(this), "tfsound");
	}

	/**
	 * Called from page JavaScript on WebView's bridge thread. Most methods only set fields and
	 * post a message so that SoundPool and notification work happens on the main thread; showToast
	 * and stopSound act directly.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/**
		 * times 0 or less gives -1, looping until stopSound; times n gives n-1 repeats, e.g. 1
		 * plays once. The URL goes to DOWNLOADPLAYSOUND for caching and loading.
		 */
		@JavascriptInterface
		public void playSound(String soundUrl, int times) {
			if(times <= 0)
			{
				playSoundTimes = -1;
			} else {
				playSoundTimes = times - 1;
			}
			Log.d("times:" + times);
			Message msg = Message.obtain();
			msg.what = Global.DOWNLOADPLAYSOUND;
			msg.obj = soundUrl;
			handler.sendMessage(msg);
		}

		/**
		 * Stops only the most recently started stream, whose id playSound stored.
		 */
		@JavascriptInterface
		public void stopSound() {
			if (streamId != 0) {
				soundPool.stop(streamId);
			}
		}

		/**
		 * Stores the id in a static field of Global, where other classes can read it.
		 */
		@JavascriptInterface
		public void setId(String id) {
			Global.u_id = id;
			Log.d("setID  u_id:" + Global.u_id);
		}

		/**
		 * The text, vibrate time and insistent flag are stored in fields first; the sound URL
		 * travels in the message and is resolved to a file before the notification is built.
		 */
		@JavascriptInterface
		public void sendNotify(String PMessageTitle, String PMessageContent,
				String PSoundUrl, long PVibrateTime, boolean PNeedSustained) {
			Message msg = Message.obtain();
			msg.what = Global.NOTIFICATIONMESSAGE;
			msg.obj = PSoundUrl;
			messageTitle = PMessageTitle;
			messageContent = PMessageContent;
			vibrateTime = PVibrateTime;
			needSustained = PNeedSustained;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void cancelNotify() {
			cancelNotifyMessage();
		}

		/**
		 * Lets page script check whether this app's process is out of the foreground, using the
		 * same test as the offline hints.
		 */
		@JavascriptInterface
		public boolean isBGRun() {
			return isBackground();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Back first walks the WebView history, skipping entries with the same URL as the current one.
	 * Example: history A, B, B with B current at index 2 gives backSize 3; count 1 matches B,
	 * count 2 reaches A and breaks, so it goes back 2 to A. If all earlier entries match, or an
	 * exception occurs, it falls through to the exit prompt.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(webLayout.getVisibility() == View.VISIBLE) {
				if (webView.canGoBack()) {
					WebBackForwardList history = webView.copyBackForwardList();
					boolean isCanBack = false;
					try{
						int backSize = history.getCurrentIndex() + 1;
						int count = 1;
						String currentPageUrl = history
								.getItemAtIndex(history.getCurrentIndex()).getUrl();
						// count runs from 1 to currentIndex, so currentIndex - count never drops
						// below 0.
						for (; count < backSize; count++) { // watch out bounds
							String compareUrl = history.getItemAtIndex(
									history.getCurrentIndex() - count).getUrl();
							if (!currentPageUrl.equals(compareUrl)) {
								break;
							}
						}
						// count equal to backSize means every earlier entry had the current URL,
						// so there is nowhere different to go back to.
						if (count < backSize) { // 需要回退的步数小于网页总个数，则说明可以回退
							isCanBack = true;
							webView.goBackOrForward(-count);
						}
					} catch(Exception e) {
					}
					if(isCanBack) {
						return true;
					}
				}
			}
			// First press, or one more than 2 s after the last, shows a hint and is consumed; a
			// second press within 2 s finishes the activity.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases in dependency order: pending handler messages are removed before SoundPool is
	 * released, so no queued PLAYSOUND or LOADPLAYSOUND touches a released pool. The WebView is
	 * detached before destroy, then the receiver, wake lock, temp pictures and location are
	 * released.
	 */
	@Override
	protected void onDestroy() {
		Log.d("on destroy");
		cancelNotifyMessage();
		handler.removeCallbacksAndMessages(null);// 删除所有消息和回调函数
		soundPool.release();
		webLayout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		unregisterNetChangeReceiver();
		releaseWakeLock();
		ImageUtils.deletePictureFiles();
		LXApplication.getAppInstance().quitLocation();
		super.onDestroy();
	}

	/**
	 * A partial wake lock keeps the CPU running with the screen off for the whole activity
	 * lifetime, until onDestroy. The null check keeps repeat calls from creating a second lock.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
					.getCanonicalName());
			wakeLock.acquire();
			// With reference counting off, the single release in releaseWakeLock frees it no
			// matter how often acquire ran.
			wakeLock.setReferenceCounted(false);
		}
	}

	/**
	 * The field is cleared only when the lock was held, so an unheld lock stays referenced.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * The null check makes a second registration a no-op; unregisterNetChangeReceiver resets it.
	 */
	private void registerNetChangeReceiver() {
		if (receiver == null) {
			receiver = new NetChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(netAction);
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterNetChangeReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Reported connectivity sets haveNet true and the normal cache mode. Reported loss sets
	 * haveNet false and prefers cached pages, but only when HttpGetUtils also finds no network;
	 * otherwise haveNet is left as it was. Any exception is swallowed and the state is left
	 * unchanged.
	 */
	private class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			boolean equals = intent.getAction().equals(netAction);
			try {
				if (equals) {
					WebSettings wbs = webView.getSettings();
					boolean noConnectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (!noConnectivity) {
						wbs.setCacheMode(WebSettings.LOAD_DEFAULT);
						haveNet = true;
					} else {
						if (!HttpGetUtils.isOpenNetwork(MainActivity.this)) {
							wbs.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
							haveNet = false;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Every notification uses the same Global.NOTIFICATION_ID, so a new one replaces the previous
	 * one; tapping it opens MainActivity through a fresh PendingIntent. A null file path makes it
	 * use the platform default sound instead of the downloaded file.
	 */
	private void sendNotifyMessage(String fileFullPath) {
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.notifyicon);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher));
		builder.setWhen(System.currentTimeMillis());
		// Picks up vibrateTime from the latest sendNotify call, since the array is shared between
		// notifications.
		vibrateTimeArr[1] = vibrateTime;
		builder.setVibrate(vibrateTimeArr);
		builder.setContentTitle(messageTitle);
		builder.setContentText(messageContent);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		int defaultFlag = 0;
		// With a file, defaults stay 0 so the custom sound and the explicit vibrate pattern are
		// used; without one, only DEFAULT_SOUND is added.
		if (fileFullPath != null) {
			builder.setSound(Uri.parse("file:///" + fileFullPath));
		} else {
			defaultFlag = Notification.DEFAULT_SOUND;
		}
		builder.setTicker(messageContent, null);
		builder.setDefaults(defaultFlag);
		// Ongoing notifications cannot be swiped away; they go when tapped (auto-cancel), on
		// cancelNotify, or in onDestroy.
		builder.setOngoing(true);
		Notification notification = builder.build();
		// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
		if (needSustained) { // 持续提醒
			notification.flags |= Notification.FLAG_INSISTENT;
		}
		notifyManager.notify(Global.NOTIFICATION_ID, notification);
	}

	private void cancelNotifyMessage() {
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyManager.cancel(Global.NOTIFICATION_ID);
	}

	/**
	 * Scans running processes for this package name. It returns true if the package's entry is not
	 * IMPORTANCE_FOREGROUND, and false if no entry matches.
	 */
	private boolean isBackground() {
		boolean res = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					res = true;
				}
			}
		}
		return res;
	}
	
	/**
	 * Plays only once a sample is loaded; the returned stream id is kept so stopSound can stop it.
	 * A negative times loops without end.
	 */
	private void playSound(int times) {
		if (soundId != 0) {
			streamId = soundPool.play(soundId, 1, // 左声道音量
					1, // 右声道音量，范围 0~1
					0, // 优先级,0 最低
					times, // 循环次数，负数表示循环。
					1); // 播放速度,0.5~2
		}
	}
	
	/**
	 * Shows a non-cancelable chooser, so one of its three buttons must settle the pending upload.
	 * Camera stores imageUri for onActivityResult, album starts an image pick, and cancel answers
	 * the callback with null.
	 */
	private void selectPicture() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("上传图片选择"); //设置标题                                   
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.picture_select_dialog_view, null);
		builder.setView(dialogView);
		builder.setIcon(R.drawable.ic_launcher);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		Button photographButton = (Button) dialogView.findViewById(R.id.photographButton);
		Button albumButton = (Button) dialogView.findViewById(R.id.albumButtom);
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
		photographButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 启动MediaStore获取图片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String path = ImageUtils.getJPGPictureSavePath();
				if (path == null) {
					Toast.makeText(MainActivity.this,
							"手机上的存储卡不能访问，拍照上传失败", Toast.LENGTH_LONG)
							.show();
					// With no writable storage, no camera is started; calling onActivityResult
					// with RESULT_CANCELED answers the callback with null and clears it.
					onActivityResult(FILECHOOSER_RESULTCODE_PHOTOGRAPH,
							RESULT_CANCELED, null);
				} else {
					File tempFile = new File(path);
					imageUri = Uri.fromFile(tempFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent,
							FILECHOOSER_RESULTCODE_PHOTOGRAPH);
				}
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
				startActivityForResult(intent, FILECHOOSER_RESULTCODE_ALBUM);
			}
		});
		// Answers the pending callback with null so the page's chooser ends.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				} else if (mUploadMessageArray != null) {
					mUploadMessageArray.onReceiveValue(null);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
