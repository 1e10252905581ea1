/*
 * Holds the per-test setup and the helpers every test uses. @Before starts the Backend on the port
 * in the https.proxyPort property and resets its State and the app's static flags. It also
 * replaces each listed singleton and drops cached preferences and Glide. @After stops Volley's
 * queue, then the Backend. The helpers build activities from the intents the app starts, hand
 * results back, and read or type into views by id.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedor.activity.MenuActivity;

import com.daltedor.application.MyApplication;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
	/**
	 * The account Backend.state() holds after reset, logged in with this phone and password.
	 */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	@Before
	public void startBackend() throws Exception {
		Backend.start(Integer.getInteger("https.proxyPort"));
		Backend.reset();
		MyApplication.setLogin(false);
		MyApplication.setHttp(false);
		MyApplication.setisImage(false);
		MyApplication.setCity(null);
		MyApplication.setList(new ArrayList<>());
		// Each static field typed as its own class gets a new instance from the no-arg
		// constructor, private ones included. A class without such a constructor fails the test
		// with NoSuchMethodException.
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
		// Sp is set to null, dropping the reference the previous test left.
		Field preferences = SharedPreferencesUtils.class.getDeclaredField("Sp");
		preferences.setAccessible(true);
		preferences.set(null, null);
		// A load that a past test left posting to the main looper, which Robolectric empties between
		// tests, would hold later loads of the same picture: a new process has a new Glide.
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
	}

	@After
	public void stopBackend() {
		// The queue stops before the Backend, so its dispatcher threads end before the server
		// goes.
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
		// Waits up to ten seconds. Each round idles the main looper first, so answers Volley
		// posted there run before the condition is read, then sleeps 10 ms to let the other
		// threads progress.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app as the launcher starts it: the package's launch intent. */
	protected static ActivityController<MenuActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent gives MenuActivity the same action and category as when the launcher
		// opens it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MenuActivity.class, launch).setup();
	}

	/** The activity that {@code from} started last, built from the intent it started. */
	protected static <A extends Activity> A start(Activity from, Class<A> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent must name the expected class, so a wrong screen fails here rather
		// than in a later cast.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return type.cast(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** Hands what {@code called} finished with back to {@code caller}, for the request that started it. */
	protected static void answer(Activity caller, Activity called) {
		assertTrue(called.isFinishing());
		// Works only when called was built from the intent that caller started, because
		// receiveResult matches that intent to the pending request.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(),
				shadowOf(called).getResultIntent());
	}

	/** A pull on a pull-to-refresh list, as the view reports it once released. */
	protected static void pull(PullToRefreshListView list, boolean up) {
		// The listener is read from the view's private field and called directly, with no pull
		// gesture.
		OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		if (up) listener.onPullUpToRefresh(list);
		else listener.onPullDownToRefresh(list);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		// Searching from the decor view finds views anywhere in the window, including those inside
		// fragments.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
