package com.daltedor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedor.application.MyApplication;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

/**
 * Runs the app under Robolectric with the backend stand-in listening on the proxy port that
 * surefire points every host at. Answers come on Volley's threads: until() idles the main looper
 * until they have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Before
	public void startBackend() {
		Backend.start(Integer.getInteger("http.proxyPort"));
		Backend.reset();
		MyApplication.setLogin(false);
		MyApplication.setHttp(false);
		MyApplication.setisImage(false);
		MyApplication.setCity(null);
		MyApplication.setList(new ArrayList<>());
	}

	@After
	public void stopBackend() {
		MyApplication.getHttpVolley().stop();
		Backend.stop();
	}

	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
