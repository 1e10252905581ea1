package com.daltedor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.daltedor.application.MyApplication;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.State;

/**
 * Runs the app under Robolectric with the backend stand-in listening on the proxy port that
 * surefire points every host at. Each test starts as a new process would: the app's static state
 * and singletons are fresh. Answers come on Volley's threads: until() idles the main looper until
 * they have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	@Before
	public void startBackend() throws Exception {
		Backend.start(Integer.getInteger("http.proxyPort"));
		Backend.reset();
		MyApplication.setLogin(false);
		MyApplication.setHttp(false);
		MyApplication.setisImage(false);
		MyApplication.setCity(null);
		MyApplication.setList(new ArrayList<>());
		for (Class<?> singleton : new Class<?>[] { DialogUtils.class, RefreshUtils.class, ViewPagerUtils.class,
				HttpUtils_2.class }) {
			for (Field field : singleton.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					Constructor<?> constructor = singleton.getDeclaredConstructor();
					constructor.setAccessible(true);
					field.setAccessible(true);
					field.set(null, constructor.newInstance());
				}
			}
		}
		Field preferences = SharedPreferencesUtils.class.getDeclaredField("Sp");
		preferences.setAccessible(true);
		preferences.set(null, null);
	}

	@After
	public void stopBackend() {
		MyApplication.getHttpVolley().stop();
		Backend.stop();
	}

	/** The seeded account, logged in as LoginActivity leaves it. */
	protected static State.Account loggedIn() {
		State.Account account = Backend.state().account(PHONE);
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.saveString(context, "uid", account.uid);
		SharedPreferencesUtils.saveString(context, "imgsrc", account.imgsrc);
		SharedPreferencesUtils.saveString(context, "name", account.name);
		SharedPreferencesUtils.saveString(context, "phone", account.phone);
		SharedPreferencesUtils.saveBoolean(context, "login_state", true);
		MyApplication.setLogin(true);
		return account;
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
