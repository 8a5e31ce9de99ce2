package com.beldavio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldavio.TestBackend;
import com.velvefen.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();

	@Test
	public void launchGoesOnToMainActivity() throws Exception {
		backend.putUpdate("1.0", "", "");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		String version = ((TextView) start.findViewById(R.id.textView2)).getText().toString();
		System.out.println("StartActivity shows: " + version);
		assertEquals("版本V1.0", version);

		TestBackend.waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("update check for the same version starts: " + next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String loaded = shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
		System.out.println("MainActivity's WebView loads: " + loaded);
		assertEquals(main.getString(R.string.url_index), loaded);
	}
}
