/*
 * Drives MainActivity under Robolectric against TestBackend's local HTTP server and checks the
 * WebView shell: error and reload views, back-key history, offline cache mode, JS dialogs, the
 * sound and notification calls of the tfsound JavaScript interface, picture choosing and
 * shrinking, crash handling and cleanup on destroy. Every test calls launch first; it mounts
 * external storage, builds the activity through setup and collects the WebView's clients, the
 * bridge object and a Gallery provider under the media authority. leave tears down any activity a
 * test left alive.
 */
package com.beldavio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldavio.TestBackend;
import com.beldavio.services.WorkService;
import com.beldavio.utils.Global;
import com.velvefen.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * Native graphics lets Bitmap really encode and decode pixels, which the picture tests measure by
 * file size and dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Starts the local server before each test and stops it and deletes its folder afterwards.
	 */
	@Rule
	public TestBackend backend = new TestBackend();

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView webView;
	private WebViewClient client;
	private WebChromeClient chrome;
	private MainActivity.WebAppInterface page;
	/**
	 * Starts as a non-null marker, so a test can tell that the chooser callback ran and handed
	 * back null.
	 */
	private Uri[] chosen = { Uri.EMPTY };
	private Gallery gallery;

	private void launch() {
		// Mounted before setup, so anything the activity does with storage while it is created
		// sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		webView = main.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
		chrome = shadowOf(webView).getWebChromeClient();
		// The object registered under the name tfsound; tests call its methods the way a page's
		// script would.
		page = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("tfsound");
		gallery = Robolectric.buildContentProvider(Gallery.class).create("media").get();
	}

	@After
	public void leave() {
		// Skips activities that a test already destroyed itself.
		if (main != null && !main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private void idle() {
		// Runs the work queued on the main thread, such as handler messages and toasts that the
		// calls before it posted.
		shadowOf(main.getMainLooper()).idle();
	}

	private void back() {
		// Calls onKeyDown directly, as a hardware back press would reach the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private File runnerFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "runner/" + name);
	}

	/**
	 * Writes a width by height JPEG at quality 100; noise makes the file large, while plain pixels
	 * compress small.
	 */
	private static File jpeg(File file, int width, int height, boolean noise) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[width * height];
		// A fixed seed gives the same noisy bytes, and so the same file size, on every run.
		Random random = new Random(7);
		for (int i = 0; noise && i < pixels.length; i++) {
			// OR with 0xFF000000 forces full alpha, so each pixel is an opaque random colour.
			pixels[i] = 0xFF000000 | random.nextInt();
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.close();
		return file;
	}

	/** Opens the page's file chooser and taps one of the dialog's buttons. */
	private Intent choose(int button) {
		// The callback keeps whatever Uri array the activity hands back, null included.
		chrome.onShowFileChooser(webView, uris -> chosen = uris, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传图片选择", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(button).performClick();
		// Cancel starts no activity, so there is no intent to return for it.
		return button == R.id.cancelButton ? null : shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The device's gallery: the DATA column of a picture names its file; a scan adds one. */
	public static class Gallery extends ContentProvider {
		/**
		 * The path returned as the DATA column of the only row; set by a test or by call.
		 */
		String picture;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Records the path the app passes in and answers with a fixed content Uri in
			// EXTRA_STREAM, as a scan reporting a new picture.
			picture = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row in whichever columns were asked for; FileUtils.getPath asks only for DATA,
			// so the row holds the picture path.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void webShell() {
		launch();
		View web = main.findViewById(R.id.web_layout);
		// Progress 100 must hide the progress bar.
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());

		// An error on the start page hides the web layout, and the refresh button must reload
		// exactly once.
		client.onReceivedError(webView, -2, "offline", backend.url);
		idle();
		assertEquals(View.GONE, web.getVisibility());
		main.findViewById(R.id.flush_btn).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// A page that starts and finishes after the error brings the web layout back.
		client.onPageStarted(webView, backend.url + "order/list", null);
		client.onPageFinished(webView, backend.url + "order/list");
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		// History is kept for ordinary pages and cleared only once a login/login page finishes.
		assertFalse(shadowOf(webView).wasClearHistoryCalled());
		client.onPageFinished(webView, backend.url + "login/login?from=1");
		assertTrue(shadowOf(webView).wasClearHistoryCalled());

		// tel: links are taken out of the WebView and handed to a dial intent.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// false means the WebView itself loads backend pages.
		assertFalse(client.shouldOverrideUrlLoading(webView, backend.url + "order/1"));
		// A page of another site would get the tfsound bridge: the browser opens it instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/pay"));
		assertEquals("http://example.com/pay", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void backWalksHistoryPastSameUrlThenExits() {
		launch();
		// Two entries share url b, so one back press must step past both and land on a.
		shadowOf(webView).pushEntryToHistory(backend.url + "a");
		shadowOf(webView).pushEntryToHistory(backend.url + "b");
		shadowOf(webView).pushEntryToHistory(backend.url + "b");
		back();
		assertEquals(backend.url + "a", webView.copyBackForwardList().getCurrentItem().getUrl());

		// With no history left, the first back press only shows a toast and the second finishes
		// the activity.
		shadowOf(webView).setCanGoBack(false);
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineUsesCacheAndBlocksNavigation() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus a broadcast flagged as no connectivity puts the activity in its
		// offline state.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		// Offline pages are served from cache, and navigation to backend pages is refused with the
		// disconnect toast.
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
		assertTrue(client.shouldOverrideUrlLoading(webView, backend.url + "order/1"));
		assertEquals(Global.netDisconnectHint, ShadowToast.getTextOfLatestToast());
		// WebView asks for a page's resources on its own thread, which has no looper to toast on.
		ReflectionHelpers.setField(main, "hintNotNetworkTime", 0L);
		ShadowToast.reset();
		// shouldInterceptRequest runs on a plain thread like WebView's resource thread; no toast
		// may appear there, only after the main looper runs, so the hint has to be posted to the
		// main thread.
		Thread resources = new Thread(() -> client.shouldInterceptRequest(webView, backend.url + "app.js"));
		resources.start();
		resources.join();
		assertNull(ShadowToast.getLatestToast());
		idle();
		assertEquals(Global.netDisconnectHint, ShadowToast.getTextOfLatestToast());

		// A broadcast without the no-connectivity extra restores default cache mode and normal
		// navigation.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
		assertFalse(client.shouldOverrideUrlLoading(webView, backend.url + "order/1"));
	}

	@Test
	public void gpsOffHint() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled before launch, so the hint toast already shows during creation.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		assertEquals("为了更精确定位，请打开GPS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jsAlertAndConfirmAreNativeDialogs() {
		launch();
		boolean[] confirmed = { false };
		// The JsResult listener records whether the result was confirmed; the alert's positive
		// button must confirm it.
		chrome.onJsAlert(webView, backend.url, "已接单", new JsResult(result -> confirmed[0] = result.getResult()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("快跑者", shadowOf(alert).getTitle().toString());
		assertEquals("已接单", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		JsResult confirm = new JsResult(result -> { });
		chrome.onJsConfirm(webView, backend.url, "确认送达？", confirm);
		// The confirm dialog's neutral button is expected to cancel the JsResult.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void playSoundDownloadsOnceAndPlays() throws Exception {
		launch();
		File served = backend.put("sound/ding.wav", new byte[2048]);
		String saved = runnerFile("ding.wav").getPath();
		SoundPool pool = ReflectionHelpers.getField(main, "soundPool");
		page.playSound(backend.url + "sound/ding.wav", 2);
		// soundId becomes non-zero once the file is saved to runner/ding.wav and handed to the
		// SoundPool; the loop waits out that background download.
		TestBackend.waitFor(() -> (int) ReflectionHelpers.getField(main, "soundId") != 0);
		// Robolectric's SoundPool never finishes loading by itself, so the load is reported here
		// to let playback start.
		shadowOf(pool).notifyPathLoaded(saved, true);
		idle();
		// Deleting the served file shows that the second call plays the saved copy without
		// downloading again.
		served.delete();
		page.playSound(backend.url + "sound/ding.wav", 2);
		idle();
		List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks(saved);
		// Both plays use the saved path; a count of 2 must come out as SoundPool loop 1, which
		// plays the sound twice.
		assertEquals(2, plays.size());
		assertEquals(1, plays.get(1).loop);

		// A null URL falls back to the bundled incomingorder resource, which is played with loop
		// -1, endlessly.
		page.playSound(null, 0);
		idle();
		shadowOf(pool).notifyResourceLoaded(R.raw.incomingorder, true);
		idle();
		assertEquals(-1, shadowOf(pool).getResourcePlaybacks(R.raw.incomingorder).get(0).loop);
		page.stopSound();
	}

	@Test
	public void sendNotifyPostsWithDownloadedSound() throws Exception {
		launch();
		backend.put("sound/order.wav", new byte[2048]);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// 800 is the vibration length and true the insistent flag, as the assertions below check.
		page.sendNotify("新订单", "请尽快接单", backend.url + "sound/order.wav", 800, true);
		// The sound is downloaded off the main thread before the notification is posted, so poll
		// until the manager holds one.
		TestBackend.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("请尽快接单", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's sound is a file Uri for the downloaded copy in runner/.
		assertEquals(Uri.parse("file:///" + runnerFile("order.wav").getPath()), n.sound);
		// {0, 800}: no delay, then 800 ms of vibration.
		assertArrayEquals(new long[] { 0, 800 }, n.vibrate);
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		page.cancelNotify();
		assertEquals(0, shadowOf(nm).size());

		page.showToast("已上线");
		assertEquals("已上线", ShadowToast.getTextOfLatestToast());
		page.setId("42");
		// setId writes the id into the shared Global.u_id.
		assertEquals("42", Global.u_id);
		assertFalse(page.isBGRun());
	}

	@Test
	public void sendNotifyWithShortOrMissingSoundTakesDefault() throws Exception {
		launch();
		// 100 bytes is treated as too short to be a sound; the missing file and the null URL take
		// the same fallback.
		backend.put("sound/short.wav", new byte[100]);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String sound : new String[] { backend.url + "sound/short.wav", backend.url + "sound/none.wav", null }) {
			page.sendNotify("新订单", "内容", sound, 0, false);
			TestBackend.waitFor(() -> shadowOf(nm).size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			// Every fallback has no custom sound, the default-sound flag set and no insistent
			// flag.
			assertNull(n.sound);
			assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
			assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
			page.cancelNotify();
		}
		// The short download is deleted rather than kept in runner/.
		assertFalse(runnerFile("short.wav").exists());
	}

	@Test
	public void albumPictureIsShrunkForThePage() throws Exception {
		launch();
		// A 2000x3000 plain picture outside the runner folder; the gallery reports its path for
		// the content Uri.
		File picture = jpeg(new File(backend.getRoot(), "DCIM/big.jpg"), 2000, 3000, false);
		Uri content = Uri.parse("content://media/external/images/media/7");
		gallery.picture = picture.getPath();

		Intent pick = choose(R.id.albumButtom);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Delivering the picked content Uri makes the activity resolve it through Gallery and hand
		// back a file Uri to a shrunk copy.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
		assertEquals("file", chosen[0].getScheme());
		File shrunk = new File(chosen[0].getPath());
		assertEquals(runnerFile("image"), shrunk.getParentFile());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shrunk.getPath(), options);
		// 3000 px high on a 470 px screen: 6.4, rounded up to a power of two, samples by 8.
		assertEquals(250, options.outWidth);
		// 2000 / 8 = 250 wide and 3000 / 8 = 375 high.
		assertEquals(375, options.outHeight);
	}

	@Test
	public void cameraPictureIsReencodedUnderTheLimit() throws Exception {
		launch();
		// The camera button must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT target.
		Intent capture = choose(R.id.photographButton);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertTrue(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
		// By now the activity has passed its planned output path to Gallery.call, so picture names
		// the file a camera would write in runner/image.
		File original = new File(gallery.picture);
		assertEquals(runnerFile("image"), original.getParentFile());
		// 320x470 noisy pixels at quality 100 come out above 102400 bytes, so the result must be
		// re-encoded.
		jpeg(original, 320, 470, true);
		assertTrue(original.length() > 102400);
		// Pictures are named by the second of the wall clock, which a camera's seconds move on.
		Thread.sleep(1000);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		File shrunk = new File(chosen[0].getPath());
		// The re-encoded copy must be non-empty and at most 102400 bytes, and the camera original
		// must be gone.
		assertTrue(shrunk.length() > 0 && shrunk.length() <= 102400);
		assertFalse(original.exists());
	}

	@Test
	public void cancelledChoiceHandsNull() {
		launch();
		// Cancel hands null to the multi-Uri callback, replacing the marker.
		choose(R.id.cancelButton);
		assertNull(chosen);

		Uri[] single = { Uri.EMPTY };
		// openFileChooser is the single-Uri path; a cancelled pick result must hand it null as
		// well.
		chrome.openFileChooser(uri -> single[0] = uri, "image/*", null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.albumButtom).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(single[0]);
	}

	@Test
	public void uncaughtExceptionEndsTheApp() {
		launch();
		// The default handler in place after launch must finish the activity and kill the process.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void leavingStopsEverything() throws Exception {
		launch();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a sound no download runs, so idling the looper once is enough to post the
		// notification.
		page.sendNotify("新订单", "内容", null, 0, false);
		idle();
		assertEquals(1, shadowOf(nm).size());
		// A cached picture in runner/image that destroy has to remove.
		File cached = jpeg(runnerFile("image/IMG_1.jpg"), 10, 10, false);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// Destroy must cancel notifications, release the wake lock, clear runner/image and stop
		// WorkService.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(nm).size());
		assertFalse(wakeLock.isHeld());
		assertFalse(cached.exists());
		assertEquals(WorkService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
