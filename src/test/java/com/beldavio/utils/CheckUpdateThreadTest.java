/*
 * Runs CheckUpdateThread against the update feed in the test backend and checks which Global code
 * it sends back, and with a newer version the download link and the description. check() runs the
 * thread on the test thread and then lets the main looper deliver the message.
 */
package com.beldavio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldavio.TestBackend;
import com.velvefen.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateThreadTest {
	@Rule
	public TestBackend backend = new TestBackend();

	private Message answer;

	private Message check(String curVersion) {
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			// The message is recycled after dispatch, so a copy is kept for the assertions.
			answer = Message.obtain(msg);
			return true;
		});
		new CheckUpdateThread(handler, curVersion,
				RuntimeEnvironment.getApplication().getString(R.string.url_updata)).run();
		// Idling the main looper delivers the message the thread posted to the handler, which sets
		// answer.
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void newerVersionByItsParts() throws Exception {
		backend.putUpdate("1.0.1", backend.url + "a.apk", "新");
		Message msg = check("1.0");
		assertEquals(Global.CHECKHASNEWSVERSION, msg.what);
		assertEquals(backend.url + "a.apk", msg.obj);
		assertEquals("新", msg.getData().getString("des"));
		backend.putUpdate("2.0", "", "");
		// "1.10" checked against "2.0" must still count as older.
		assertEquals(Global.CHECKHASNEWSVERSION, check("1.10").what);
	}

	@Test
	public void sameOrOlderVersionIsNoUpdate() throws Exception {
		backend.putUpdate("1.1", "", "");
		assertEquals(Global.CHECKNOTHASNEWSVERSION, check("1.1").what);
		assertEquals(Global.CHECKNOTHASNEWSVERSION, check("1.2").what);
	}

	@Test
	public void noAnswerIsNetworkException() {
		// No update.json is put in the backend here, so the request gets no usable answer.
		assertEquals(Global.NETWORKEXCEPTION, check("1.0").what);
	}

	@Test
	public void unreadableDataIsNoUpdate() throws Exception {
		backend.put("update.json", "{\"data\": [1]}".getBytes(StandardCharsets.UTF_8));
		assertEquals(Global.CHECKNOTHASNEWSVERSION, check("1.0").what);
	}
}
