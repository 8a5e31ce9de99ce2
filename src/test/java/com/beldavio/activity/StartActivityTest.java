/*
 * Drives StartActivity against TestBackend, whose update.json answer decides where launch leads:
 * the same version goes straight to MainActivity, while a newer one shows an update dialog whose
 * answers lead to a download and installer, a browser or MainActivity. The check answers off the
 * main thread, so helpers poll with TestBackend.waitFor while running the looper. updateDialog
 * serves version 1.1 and waits for its dialog, and answer taps one of its buttons. Further tests
 * cover a missing network, a stopped backend and the double back press.
 */
package com.beldavio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldavio.TestBackend;
import com.velvefen.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();

	private StartActivity start;

	private StartActivity launch() {
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return start;
	}

	/**
	 * Finishing is the signal that the next activity has already been started.
	 */
	private String nextActivity() throws Exception {
		TestBackend.waitFor(start::isFinishing);
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	private AlertDialog updateDialog(String description) throws Exception {
		// 1.1 is newer than the 1.0 shown on the start screen; the APK URL points at the server's
		// root folder.
		backend.putUpdate("1.1", backend.url + "runner-1.1.apk", description);
		launch();
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Taps a button of the update dialog. */
	private void answer(int which) throws Exception {
		// updateDialog launches a fresh StartActivity each time, replacing start.
		updateDialog("").getButton(which).performClick();
		shadowOf(start.getMainLooper()).idle();
	}

	@Test
	public void launchGoesOnToMainActivity() throws Exception {
		// Same version with an empty URL, so no update dialog appears.
		backend.putUpdate("1.0", "", "");
		launch();
		String version = ((TextView) start.findViewById(R.id.textView2)).getText().toString();
		System.out.println("StartActivity shows: " + version);
		assertEquals("版本V1.0", version);

		TestBackend.waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("update check for the same version starts: " + next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Launching MainActivity with the started intent checks that it loads url_index.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		String loaded = shadowOf((WebView) main.get().findViewById(R.id.webView1)).getLastLoadedUrl();
		System.out.println("MainActivity's WebView loads: " + loaded);
		assertEquals(main.get().getString(R.string.url_index), loaded);
		main.pause().stop().destroy();
	}

	@Test
	public void noNetworkShowsRefreshWhichChecksAgain() throws Exception {
		backend.putUpdate("1.0", "", "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network info is saved above so it can be put back later; null means no
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		View startRel = start.findViewById(R.id.start_rel);
		// Without a network the start layout hides and the activity stays open.
		assertEquals(View.GONE, startRel.getVisibility());
		// Gives any check time to run before confirming that nothing finished the activity.
		Thread.sleep(300);
		shadowOf(start.getMainLooper()).idle();
		assertFalse(start.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The refresh button shows the start layout again and reruns the check, now with a
		// network.
		start.findViewById(R.id.flush_btn).performClick();
		assertEquals(View.VISIBLE, startRel.getVisibility());
		assertEquals(MainActivity.class.getName(), nextActivity());
	}

	@Test
	public void newerVersionAsksToUpdate() throws Exception {
		AlertDialog dialog = updateDialog("修复问题");
		// A description is framed between a heading line and the question, joined with newlines.
		assertEquals("更新内容如下：\n修复问题\n是否立即升级版本？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void newerVersionWithoutDescriptionAsksOnly() throws Exception {
		AlertDialog dialog = updateDialog("");
		// An empty description drops the heading and leaves only the question.
		assertEquals("是否立即升级版本？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void noBackendHidesStartScreen() throws Exception {
		// With no server listening the check fails, which must hide the start layout without
		// finishing.
		backend.stop();
		launch();
		View startRel = start.findViewById(R.id.start_rel);
		TestBackend.waitFor(() -> startRel.getVisibility() == View.GONE);
		assertFalse(start.isFinishing());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 300000 random bytes from seed 1, many read buffers long, compared byte for byte after
		// the download.
		byte[] apk = new byte[300000];
		new Random(1).nextBytes(apk);
		backend.put("runner-1.1.apk", apk);
		answer(AlertDialog.BUTTON_POSITIVE);
		TestBackend.waitFor(start::isFinishing);
		// The progress dialog must be dismissed once the download succeeds.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		// The installer intent views the saved file as an APK in runner/.
		Intent install = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "runner/runner-1.1.apk"), saved);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void noInstallerGoesOnToMainActivity() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.put("runner-1.1.apk", new byte[1000]);
		// checkActivities makes startActivity throw when nothing resolves the install intent; the
		// app must then go on to MainActivity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), nextActivity());
	}

	@Test
	public void updateWithoutStorageOpensBrowser() throws Exception {
		// Without mounted storage no download runs; the APK URL opens in a browser instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(start.isFinishing());
		Intent browser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(backend.url + "runner-1.1.apk", browser.getDataString());
	}

	@Test
	public void failedDownloadGoesOnToMainActivity() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing is served at runner-1.1.apk, so the download fails with a toast and leaves no
		// partial file.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), nextActivity());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "runner/runner-1.1.apk").exists());
	}

	@Test
	public void cancelOrNoAnswerGoesOnToMainActivity() throws Exception {
		// The negative button goes on to MainActivity.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), nextActivity());

		// A second launch, where cancelling the dialog without choosing a button also goes on to
		// MainActivity.
		updateDialog("").cancel();
		assertEquals(MainActivity.class.getName(), nextActivity());
	}

	@Test
	public void backTwiceExits() throws Exception {
		// With no backend the activity stays open, so both back presses reach it.
		backend.stop();
		launch();
		// The first back press only shows a toast; the second finishes the activity.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
	}
}
