/*
 * Drives the account screens as a user would under Robolectric. Fields are typed into and clicked,
 * started activities are built from the intents the app sends, and results are handed back through
 * the shadows. Each tap that talks to the Backend is followed by settled(), which waits until
 * pending is zero. pending counts Volley requests queued but not yet finished, and a listener
 * added before each test keeps it. Assertions read toasts, views, SharedPreferences and the
 * Backend's State, which tests also seed, such as an account's avatar path, or read, such as the
 * SMS code last sent.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.daltedor.activity.ChangePasswordActivity;
import com.daltedor.activity.ClipActivity;
import com.daltedor.activity.ForgetPassActivity;
import com.daltedor.activity.ForgetPassNextActivity;
import com.daltedor.activity.LoginActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.R;
import com.daltedor.activity.RegisterActivity;
import com.daltedor.application.MyApplication;
import com.daltedor.fragment.MenuFragment;
import com.daltedor.residemenu.DragLayout;
import com.daltedor.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Account jobs: log in, register, reset and change the password, nickname, avatar, log out. */
public class AccountTest extends AppTestCase {
	/**
	 * Atomic because request events may also arrive from Volley's own threads, not just the test
	 * thread.
	 */
	private final AtomicInteger pending = new AtomicInteger();

	@Before
	public void countRequests() {
		MyApplication.getHttpVolley().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
		});
	}

	@Test
	public void loginFromDrawerHeaderShowsNicknameAndAvatarAndRemembersPassword() {
		// An avatar path makes the drawer load a picture after login. The drawable shown before is
		// kept so the wait below detects a different one.
		Backend.state().account(PHONE).imgsrc = "/upload/avatar/1.png";
		ActivityController<MenuActivity> menu = launch();
		ImageView avatar = menu.get().findViewById(R.id.menu_user_ico);
		Object before = avatar.getDrawable();
		logIn(menu);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", text(menu.get(), R.id.nickname));
		// The picture arrives later, so the test idles until the drawable changes instead of
		// asserting at once.
		until(() -> avatar.getDrawable() != null && avatar.getDrawable() != before);

		// A fresh login screen must show the phone and password, remembered because logIn ticked
		// the remember box.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, text(again, R.id.login_name));
		assertEquals(PASSWORD, text(again, R.id.login_pass));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember_pass)).isChecked());
	}

	@Test
	public void loginRejectsEmptyFieldMalformedPhoneAndWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Three failures in order: an empty password, then a phone the app calls malformed, then a
		// password the Backend rejects.
		submitLogin(login, PHONE, "");
		assertEquals("用户名或者密码为空", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "12345678901", PASSWORD);
		assertEquals("手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		submitLogin(login, PHONE, "654321");
		assertEquals("用户名或者密码错误", ShadowToast.getTextOfLatestToast());
		// None of them may close the screen or set the login flag.
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.getLogin());
	}

	@Test
	public void registerRefusesARegisteredPhoneThenMakesAnAccountThatFillsTheLoginScreen() {
		String phone = "17700000001";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_register);
		// Registration is started for a result, which later fills the login fields.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		type(register, R.id.register_phone_input, PHONE);
		click(register, R.id.register_phone_verification);
		settled();
		// A registered phone is refused before any code is sent, so the Backend holds no code for
		// it.
		assertEquals("该电话号码已被注册，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.state().lastCode(PHONE));
		type(register, R.id.register_phone_input, phone);
		click(register, R.id.register_phone_verification);
		settled();
		String code = Backend.state().lastCode(phone);
		// Whichever of the two codes differs from the real one is typed, so the attempt is wrong
		// whatever code the Backend drew, and no account may be made.
		type(register, R.id.register_verification_input, code.equals("1234") ? "4321" : "1234");
		type(register, R.id.register_password_input, "abc123");
		click(register, R.id.register_btn);
		settled();
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.state().account(phone));
		// The real code then registers the account and closes the screen.
		type(register, R.id.register_verification_input, code);
		click(register, R.id.register_btn);
		settled();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());

		// The register screen's result is handed to the login screen by hand. The login screen
		// must show the new phone and password, and logging in with them stores the phone in
		// preferences.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals(phone, text(login, R.id.login_name));
		assertEquals("abc123", text(login, R.id.login_pass));
		click(login, R.id.login_login);
		settled();
		assertTrue(login.isFinishing());
		assertEquals(phone, SharedPreferencesUtils.getString(login, "phone"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndWorksAtNextLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Runs the reset twice, first with a wrong code and then with the real one. Appending a
		// digit always makes the code wrong.
		for (boolean rightCode : new boolean[] { false, true }) {
			click(login, R.id.login_forget_pass);
			ForgetPassActivity forget = start(login, ForgetPassActivity.class);
			type(forget, R.id.forget_phone_input, PHONE);
			click(forget, R.id.forget_phone_verification);
			settled();
			String code = Backend.state().lastCode(PHONE);
			type(forget, R.id.forget_verification_input, rightCode ? code : code + "0");
			// The code screen closes with either code. A wrong code is reported only once the new
			// password is sent, and the stored password then stays as it was.
			click(forget, R.id.forget_btn);
			assertTrue(forget.isFinishing());

			ForgetPassNextActivity next = start(forget, ForgetPassNextActivity.class);
			type(next, R.id.forget_password_input, "654321");
			type(next, R.id.forget_password_qr_pass, "654321");
			click(next, R.id.forget_btn_next);
			settled();
			assertEquals(rightCode ? "密码设置成功" : "验证码不正确", ShadowToast.getTextOfLatestToast());
			assertEquals(rightCode ? "654321" : PASSWORD, Backend.state().account(PHONE).password);
		}

		// The password set in the second pass must now log in.
		submitLogin(login, PHONE, "654321");
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordFromSettingsChecksTheOldOne() {
		// loggedIn seeds the session directly, so the test starts from the main screen without
		// passing through login.
		loggedIn();
		ActivityController<MenuActivity> menu = launch();
		openSettings(menu.get()).findViewById(R.id.update_pass).performClick();
		ChangePasswordActivity change = start(menu.get(), ChangePasswordActivity.class);
		// A wrong old password is refused first; the right one then changes the Backend's record.
		fillChange(change, "111111", "654321");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		fillChange(change, PASSWORD, "654321");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals("654321", Backend.state().account(PHONE).password);
	}

	@Test
	public void nicknameEditedAfterLoggingInIsSavedAndKeptOnResume() {
		ActivityController<MenuActivity> menu = launch();
		logIn(menu);
		// While logged in, tapping the nickname opens an edit dialog instead of the login screen.
		click(menu.get(), R.id.nickname);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.xiugai_nickname)).setText("大明");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settled();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("大明", text(menu.get(), R.id.nickname));
		// Pausing and resuming must not bring back the old name.
		menu.pause().resume();
		assertEquals("大明", text(menu.get(), R.id.nickname));
		assertEquals("大明", Backend.state().account(PHONE).name);
	}

	@Test
	public void avatarPhotoIsCroppedUploadedAndShownInTheDrawer() throws Exception {
		// Routes the app's MediaStore calls to MediaIndex, and external storage reports as mounted
		// for the photo path.
		Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn();
		ActivityController<MenuActivity> menu = launch();
		// The camera intent names its output file. The test writes a 300 by 200 picture there and
		// reports success with no data intent, as a camera writing to EXTRA_OUTPUT does.
		Intent camera = pickFrom(menu.get(), R.id.photograph);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePng(photo, 300, 200);
		shadowOf(menu.get()).receiveResult(camera, Activity.RESULT_OK, null);

		// The app then starts cropping on that file's path.
		Intent crop = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(photo.getPath(), crop.getStringExtra("path"));
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
		click(clip, R.id.id_action_clip);
		// Idles the main looper until the clip screen has finished.
		until(clip::isFinishing);
		Intent cropped = shadowOf(clip).getResultIntent();
		// The cropped picture is saved to a new path, not over the photo.
		assertNotEquals(photo.getPath(), cropped.getStringExtra("path"));
		shadowOf(menu.get()).receiveResult(crop, shadowOf(clip).getResultCode(), cropped);
		ImageView avatar = menu.get().findViewById(R.id.menu_user_ico);
		// The crop is a square the size of the picture's shorter side, 200.
		assertSquare(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		// The Backend records where the upload went, and fetching that picture back must also give
		// a 200-pixel square.
		String imgsrc = Backend.state().account(PHONE).imgsrc;
		try (InputStream in = new URL("https://www.healthapp.example" + imgsrc).openStream()) {
			assertSquare(200, BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void avatarFromAlbumCropsTheFileBehindThePickOrAsksForALocalOne() {
		Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
		loggedIn();
		MenuActivity menu = launch().get();
		Intent album = pickFrom(menu, R.id.albums);
		// A pick from another content authority is refused with a toast and starts no crop.
		shadowOf(menu).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/doc/7")));
		assertEquals("请在本地目录下选择图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A media URI is resolved through MediaIndex's query, so the crop gets the file
		// DCIM/7.png.
		shadowOf(menu).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(menu).getNextStartedActivity();
		assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(MediaIndex.file("7").getPath(), crop.getStringExtra("path"));
	}

	@Test
	public void logoutFromSettingsReturnsHomeWithDrawerLoggedOut() {
		loggedIn();
		ActivityController<MenuActivity> menu = launch();
		openSettings(menu.get()).findViewById(R.id.setting_off_login).performClick();
		// Idling lets the work posted by logout run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		MenuActivity activity = menu.get();
		assertFalse(MyApplication.getLogin());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_activity) instanceof MenuFragment);
		assertEquals("康乐家", text(activity, R.id.title));
		// After logout, the home screen's back control opens the drawer, which shows the
		// logged-out label.
		click(activity, R.id.index_back);
		assertTrue(((DragLayout) activity.findViewById(R.id.dl)).isOpened());
		assertEquals("未登录", text(activity, R.id.nickname));
	}

	// --- helpers

	/**
	 * The platform's media provider as far as the avatar needs it: a scan (made for a camera intent
	 * of an app targeting 22) answers with the file's own URI, where the camera then writes; an
	 * image's row gives its file under DCIM.
	 */
	public static class MediaIndex extends ContentProvider {
		static File file(String id) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), id + ".png");
		}

		/**
		 * Answers every call the same way, returning the path argument as a file URI under
		 * EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file(uri.getLastPathSegment()).getPath() });
			return cursor;
		}

		/**
		 * The remaining operations do nothing and answer true, null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Taps the drawer's nickname while logged out and logs in, remembering the password. */
	private void logIn(ActivityController<MenuActivity> menu) {
		click(menu.get(), R.id.nickname);
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The main screen is stopped before the login screen is built and restarted after it, as
		// in a real switch, so its restart and resume code runs with the new login.
		menu.pause().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((CheckBox) login.findViewById(R.id.login_remember_pass)).setChecked(true);
		submitLogin(login, PHONE, PASSWORD);
		assertTrue(login.isFinishing());
		menu.restart().resume();
	}

	private void submitLogin(LoginActivity login, String phone, String password) {
		type(login, R.id.login_name, phone);
		type(login, R.id.login_pass, password);
		click(login, R.id.login_login);
		settled();
	}

	/** Taps the drawer avatar of a logged-in main screen and a choice of its photo popup. */
	private static Intent pickFrom(MenuActivity menu, int choice) {
		click(menu, R.id.menu_user_ico);
		// The popup is the latest one the application's shadow has seen shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(choice).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** A picture as a camera leaves it. */
	private static void writePng(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void assertSquare(int side, Bitmap bitmap) {
		// Comparing one WxH string puts both sizes in a failure message.
		assertEquals(side + "x" + side, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	/** Opens Settings from the drawer of a logged-in main screen; returns its view. */
	private static View openSettings(MenuActivity menu) {
		ListView rows = menu.findViewById(R.id.menu_listview);
		// Row 4 of the drawer list is Settings. Idling runs its fragment transaction so the
		// fragment's view exists before it is returned.
		rows.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentById(R.id.menu_activity).getView();
	}

	private void fillChange(ChangePasswordActivity change, String old, String password) {
		type(change, R.id.change_pass_jiu, old);
		type(change, R.id.change_pass_xin, password);
		// The new password is typed the same in both fields, so only the old one can make the
		// change fail.
		type(change, R.id.change_pass_qr, password);
		click(change, R.id.change_pass_btn);
		settled();
	}

	/** Idles until every request sent so far has been answered. */
	private void settled() {
		// Counts only requests queued since countRequests added its listener.
		until(() -> pending.get() == 0);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

}
