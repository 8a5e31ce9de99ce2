package com.beldavio;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.velvefen.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The backend stand-in on the port of url_index, serving a folder that the test fills. */
public class TestBackend extends TemporaryFolder {
	private HttpServer server;
	/** url_index, where the app finds the backend. */
	public String url;

	@Override
	protected void before() throws Throwable {
		super.before();
		url = RuntimeEnvironment.getApplication().getString(R.string.url_index);
		server = BackendServer.start(getRoot(), Uri.parse(url).getPort());
	}

	@Override
	protected void after() {
		stop();
		super.after();
	}

	/** No backend listening any more. */
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public File put(String path, byte[] content) throws Exception {
		File file = new File(getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	public void putUpdate(String versionName, String downUrl, String description) throws Exception {
		put("update.json", ("{\"data\": {\"versionName\": \"" + versionName + "\", \"downUrl\": \""
				+ downUrl + "\", \"description\": \"" + description + "\"}}")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper, as Android would, until the app's threads bring about done. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
