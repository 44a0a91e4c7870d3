/*
 * Tests the way in and the profile: launcher routing by the guideRun and login_success flags, SMS
 * login with the code read back from StubServer, the first-login profile, the ID photo upload
 * screen, the masked profile and logout. The helpers work on ShadowActivity's started-activity
 * lists: asked takes the latest for-result start off both lists, confirmAlert runs the requested
 * AlertActivity and hands its result back, and pickFromAlbum chains the upload screen, the image
 * grid and the system picker. The session is checked in shared preferences, and the push alias in
 * the "jpush_stub" preferences.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nordazo.staffoa.activity.AlertActivity;
import com.nordazo.staffoa.activity.FirstLoginActivity;
import com.nordazo.staffoa.activity.GuideActivity;
import com.nordazo.staffoa.activity.LoginActivity;
import com.nordazo.staffoa.activity.MainActivity;
import com.nordazo.staffoa.activity.UploadPhotoActivity;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, SMS login, first-login profile, ID photos, own profile, log out. */
public class LoginProfileTest extends AppTest {

	/** The launcher gates on guideRun and login_success; the guide's last page enters login. */
	@Test
	public void startOpensGuideLoginOrMain() throws Exception {
		// The launcher intent resolves to the login screen, which does the routing.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// With guideRun unset, login closes itself and opens the guide.
		LoginActivity first = start(LoginActivity.class, launch);
		assertTrue(first.isFinishing());
		assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		GuideActivity guide = start(GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		find(guide.getWindow().getDecorView(), TextView.class, "立即进入").performClick();
		assertTrue(SharedPreferenceUtils.getBooleanValue(app, "guideRun", false));
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// With guideRun now set and no saved login, the login form stays open and starts nothing.
		LoginActivity form = start(LoginActivity.class, launch);
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.btn_login).isShown());
		assertNull(shadowOf(form).getNextStartedActivity());

		// A saved login_success makes the launcher skip the form and open main.
		SharedPreferenceUtils.saveBooleanValue(app, "login_success", true);
		LoginActivity saved = start(LoginActivity.class, launch);
		assertTrue(saved.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
	}

	/** A wrong code shows the server's text in alert type 4; the right one keeps the session and opens main. */
	@Test
	public void smsLoginKeepsSessionAndOpensMain() throws Exception {
		// Marks the guide as seen, so the login form stays open.
		SharedPreferenceUtils.saveBooleanValue(app, "guideRun", true);
		LoginActivity login = start(LoginActivity.class);
		String code = requestCode(login, "13800000001");

		((EditText) login.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		Intent alert = awaitStarted(login);
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals(4, alert.getIntExtra("type", 0));
		assertEquals("验证码错误", alert.getStringExtra("alert"));
		// A failed attempt leaves the session unsaved.
		assertFalse(SharedPreferenceUtils.getBooleanValue(app, "login_success", false));

		((EditText) login.findViewById(R.id.et_code)).setText(code);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("13800000001", SharedPreferenceUtils.getStringValue(app, "user_phone"));
		assertEquals("张伟", SharedPreferenceUtils.getStringValue(app, "realname"));
		assertEquals("440106198503120015", SharedPreferenceUtils.getStringValue(app, "IDCardNo"));
		assertEquals("张伟", SharedPreferenceUtils.getStringValue(app, "bankAccountName"));
		assertTrue(SharedPreferenceUtils.getStringValue(app, "headimg").startsWith("http"));
		assertTrue(SharedPreferenceUtils.getBooleanValue(app, "login_success", false));
		// The push alias is "oa_" followed by the phone number.
		assertEquals("oa_13800000001", alias());
		String token = SharedPreferenceUtils.getStringValue(app, "token");
		// The saved token is accepted by the server.
		assertEquals(200, call("Login/getPersenalInfo?mobile=13800000001&token=" + token).getInt("code"));
	}

	/**
	 * The login's unsubmitted branch then the first-login profile (one test: 13800000002 is unsubmitted only once per run): ID and
	 * card through their dialogs, photo paths from the upload screen, confirm, submit type 500, main.
	 */
	@Test
	public void firstLoginSubmitsProfileThenMain() throws Exception {
		SharedPreferenceUtils.saveBooleanValue(app, "guideRun", true);
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_code)).setText(requestCode(login, "13800000002"));
		login.findViewById(R.id.btn_login).performClick();
		Intent toProfile = awaitStarted(login);
		assertEquals(FirstLoginActivity.class.getName(), toProfile.getComponent().getClassName());
		// The profile is opened as a first login, not from main.
		assertFalse(toProfile.getBooleanExtra("is_from_main", true));
		// The session is saved only once the profile is submitted.
		assertFalse(SharedPreferenceUtils.getBooleanValue(app, "login_success", false));

		FirstLoginActivity profile = start(FirstLoginActivity.class, toProfile);
		profile.findViewById(R.id.et_id_card).performClick();
		// Tapping the field opens an input dialog instead of typing into the field.
		answerDialog("330106199207154527");
		assertEquals("330106199207154527", text(profile, R.id.et_id_card));
		profile.findViewById(R.id.et_bank_card_id).performClick();
		answerDialog("6228481234567890128");
		// Entering the card number also fills in the bank name.
		assertEquals("农业银行", text(profile, R.id.et_bank_name));
		((EditText) profile.findViewById(R.id.et_bank_user_name)).setText("李娜");

		profile.findViewById(R.id.rl_upload).performClick();
		ShadowActivity.IntentForResult upload = asked(profile);
		assertEquals(UploadPhotoActivity.class.getName(), upload.intent.getComponent().getClassName());
		assertEquals(100, upload.requestCode);
		// Answers the upload request with result code 100 and two paths instead of running the
		// upload screen.
		shadowOf(profile).receiveResult(upload.intent, 100, new Intent()
				.putExtra("IDCardFront", "http://res.example/uploads/f2.jpg")
				.putExtra("IDCardBack", "http://res.example/uploads/b2.jpg"));
		assertEquals("已上传", text(profile, R.id.tv_upload));

		profile.findViewById(R.id.btn_save).performClick();
		// Type 1 is the submit confirmation; confirming it sends the profile.
		assertEquals(1, confirmAlert(profile).getIntExtra("type", 0));
		assertEquals(MainActivity.class.getName(), awaitStarted(profile).getComponent().getClassName());
		assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
		// Submitting also closes the login screen left under the profile.
		assertTrue(login.isFinishing());
		assertTrue(SharedPreferenceUtils.getBooleanValue(app, "login_success", false));
		assertEquals("oa_13800000002", alias());

		// The server's stored profile must hold exactly what was entered.
		JSONObject kept = call("Login/getPersenalInfo?mobile=13800000002&token=" + SharedPreferenceUtils.getStringValue(app, "token"));
		assertEquals("330106199207154527", kept.getString("IDCardNo"));
		assertEquals("6228481234567890128", kept.getString("BankCardNo"));
		assertEquals("农业银行", kept.getString("BankName"));
		assertEquals("李娜", kept.getString("bankAccountName"));
		assertEquals("http://res.example/uploads/f2.jpg", kept.getString("frontPhoto"));
		assertEquals("http://res.example/uploads/b2.jpg", kept.getString("backPhoto"));
	}

	/** Front and back picked from the album go up, show, and 保存 hands both paths back. */
	@Test
	public void idPhotosAreUploadedShownAndReturned() throws Exception {
		login("13800000001");
		// Both bitmaps are static fields, so they are reset here, and the waits below then see
		// only this run's loads.
		UploadPhotoActivity.bitmapFront = null;
		UploadPhotoActivity.bitmapBack = null;
		// A small 40×30 plain image, under the size that triggers compression.
		File image = writeImage(40, 30, false);
		UploadPhotoActivity screen = start(UploadPhotoActivity.class, new Intent(app, UploadPhotoActivity.class)
				.putExtra("frontPhoto", "").putExtra("backPhoto", ""));

		pickFromAlbum(screen, R.id.rl_upload_positive, image);
		await(() -> UploadPhotoActivity.bitmapFront != null);
		assertShows(screen, R.id.iv_upload_positive, UploadPhotoActivity.bitmapFront);
		pickFromAlbum(screen, R.id.rl_upload_Negative, image);
		await(() -> UploadPhotoActivity.bitmapBack != null);
		assertShows(screen, R.id.iv_upload_Negative, UploadPhotoActivity.bitmapBack);

		screen.findViewById(R.id.btn_save).performClick();
		assertEquals(100, shadowOf(screen).getResultCode());
		String front = shadowOf(screen).getResultIntent().getStringExtra("IDCardFront");
		String back = shadowOf(screen).getResultIntent().getStringExtra("IDCardBack");
		assertTrue(front, front.startsWith("http://res.example/uploads/"));
		assertTrue(back, back.startsWith("http://res.example/uploads/"));
		// The same image picked twice still yields two separate uploads with two paths.
		assertFalse(front.equals(back));
		// The small image must reach the server byte for byte unchanged.
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(front));
		assertTrue(screen.isFinishing());
	}

	/** The upload's rule: a picture over 500 KB goes up scaled down (sampled to 800 wide) and re-encoded, so smaller. */
	@Test
	public void bigPhotoIsCompressedBeforeUpload() throws Exception {
		login("13800000001");
		UploadPhotoActivity.bitmapFront = null;
		UploadPhotoActivity.bitmapBack = null;
		// Random pixels make the PNG large, over the 500 KB threshold.
		File big = writeImage(1600, 400, true);
		assertTrue(big.length() > 500 * 1024);
		UploadPhotoActivity screen = start(UploadPhotoActivity.class, new Intent(app, UploadPhotoActivity.class)
				.putExtra("frontPhoto", "").putExtra("backPhoto", ""));
		pickFromAlbum(screen, R.id.rl_upload_positive, big);
		await(() -> UploadPhotoActivity.bitmapFront != null);
		pickFromAlbum(screen, R.id.rl_upload_Negative, big);
		await(() -> UploadPhotoActivity.bitmapBack != null);
		screen.findViewById(R.id.btn_save).performClick();
		byte[] sent = fetch(shadowOf(screen).getResultIntent().getStringExtra("IDCardFront"));
		assertTrue(sent.length + " of " + big.length(), sent.length < big.length());
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(sent));
		// 1600×400 scaled to 800 wide keeps the 4:1 ratio, so 200 high.
		assertEquals(800, up.getWidth());
		assertEquals(200, up.getHeight());
	}

	/** Reopened with paths while the kept bitmaps show, 保存 hands back those paths. */
	@Test
	public void reopenedUploadScreenReturnsGivenPaths() throws Exception {
		// Preset bitmaps stand for photos already shown, so nothing is picked or uploaded on this
		// screen.
		UploadPhotoActivity.bitmapFront = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		UploadPhotoActivity.bitmapBack = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		UploadPhotoActivity screen = start(UploadPhotoActivity.class, new Intent(app, UploadPhotoActivity.class)
				.putExtra("frontPhoto", "http://res.example/uploads/7.jpg")
				.putExtra("backPhoto", "http://res.example/uploads/8.jpg"));
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals(100, shadowOf(screen).getResultCode());
		assertEquals("http://res.example/uploads/7.jpg", shadowOf(screen).getResultIntent().getStringExtra("IDCardFront"));
		assertEquals("http://res.example/uploads/8.jpg", shadowOf(screen).getResultIntent().getStringExtra("IDCardBack"));
	}

	/** From main the ID and card show masked, and ifmodify decides which fields stay locked. */
	@Test
	public void ownProfileIsMaskedAndLockedByIfmodify() throws Exception {
		login("13800000004");
		FirstLoginActivity locked = openProfileFromMain();
		// The masked ID keeps five leading and two trailing characters; the card keeps its last
		// four.
		assertEquals("33010***********25", text(locked, R.id.et_id_card));
		assertEquals("************7898", text(locked, R.id.et_bank_card_id));
		assertEquals("招商银行", text(locked, R.id.et_bank_name));
		assertTrue(isLocked(locked, R.id.et_id_card));
		assertTrue(isLocked(locked, R.id.et_bank_name));
		assertTrue(isLocked(locked, R.id.et_bank_card_id));

		// On this account the ID and bank name stay editable while the card number is still
		// locked.
		login("13800000001");
		FirstLoginActivity open = openProfileFromMain();
		assertEquals("44010***********15", text(open, R.id.et_id_card));
		assertEquals("***************0128", text(open, R.id.et_bank_card_id));
		assertEquals("工商银行", text(open, R.id.et_bank_name));
		assertFalse(isLocked(open, R.id.et_id_card));
		assertFalse(isLocked(open, R.id.et_bank_name));
		assertTrue(isLocked(open, R.id.et_bank_card_id));
	}

	/** Home 退出, confirm: session cleared, alias "0", login screen. */
	@Test
	public void logoutClearsSessionAndOpensLogin() throws Exception {
		login("13800000001");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tv_login_out).performClick();
		// Type 9 is the logout confirmation.
		assertEquals(9, confirmAlert(main).getIntExtra("type", 0));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "token"));
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "user_phone"));
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "realname"));
		assertEquals("", SharedPreferenceUtils.getStringValue(app, "IDCardNo"));
		assertFalse(SharedPreferenceUtils.getBooleanValue(app, "login_success", true));
		// Logging out sets the alias to "0".
		assertEquals("0", alias());
	}

	// ---- helpers ----

	/** Types the phone, taps 获取验证码, waits for the server's answer and returns the SMS code. */
	private String requestCode(LoginActivity login, String phone) throws Exception {
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_get_code).performClick();
		// The toast shows only after the server has answered.
		assertEquals("验证码已发送", awaitToast());
		// Reads back the code the stub server sent to this phone.
		return StubServer.lastCode(phone);
	}

	/** Types into the open input dialog and taps 确定. */
	private static void answerDialog(String value) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_id_card)).setText(value);
		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	/** The screen the caller just started for a result (taken off both started lists, so a later awaitStarted sees only newer ones). */
	private static ShadowActivity.IntentForResult asked(Activity caller) {
		// A for-result start is also recorded as a plain start; discarding it keeps later
		// awaitStarted calls from seeing it.
		shadowOf(caller).getNextStartedActivity();
		return shadowOf(caller).getNextStartedActivityForResult();
	}

	/** Opens the alert the screen asked for, taps its confirm, hands the answer back; returns its intent. */
	private static Intent confirmAlert(Activity caller) {
		ShadowActivity.IntentForResult asked = asked(caller);
		AlertActivity alert = start(AlertActivity.class, asked.intent);
		alert.findViewById(R.id.ll_confirm).performClick();
		// Hands the alert's result code and data to the caller, as the system would on return.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		return asked.intent;
	}

	/** Taps an upload area, 相册 in the popup, and answers the system picker with the image file. */
	private static void pickFromAlbum(UploadPhotoActivity screen, int area, File image) {
		screen.findViewById(area).performClick();
		// The popup is found as the application's latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pick_photo).performClick();
		ShadowActivity.IntentForResult toGrid = asked(screen);
		assertEquals(ImageGridActivity.class.getName(), toGrid.intent.getComponent().getClassName());
		ImageGridActivity grid = start(ImageGridActivity.class, toGrid.intent);
		// The grid in turn asks the system picker for content.
		Intent system = asked(grid).intent;
		assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
		// Answers the picker with the image file's Uri, as an album pick would.
		shadowOf(grid).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// Passes the grid's result on to the upload screen, which then loads and uploads the
		// picture.
		shadowOf(screen).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	private FirstLoginActivity openProfileFromMain() throws Exception {
		final FirstLoginActivity profile = start(FirstLoginActivity.class,
				new Intent(app, FirstLoginActivity.class).putExtra("is_from_main", true));
		// Masked text appears only once the server's profile has loaded.
		await(() -> text(profile, R.id.et_id_card).contains("*"));
		return profile;
	}

	private File writeImage(int width, int height, boolean noisy) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fills the image with one opaque colour, which compresses to a small PNG.
		bitmap.eraseColor(0xff3366cc);
		if (noisy) {
			// A fixed seed gives the same noise on every run, so the file size stays repeatable.
			Random random = new Random(7);
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				// Each pixel gets full alpha and a random RGB value, which PNG cannot compress
				// well.
				pixels[i] = 0xff000000 | random.nextInt(0x1000000);
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		// The file name carries the size, so the small and large images never share a file.
		File file = new File(app.getCacheDir(), "photo_" + width + "x" + height + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void assertShows(Activity screen, int id, Bitmap bitmap) {
		assertNotNull(bitmap);
		// A width of 40 shows the small image was kept at full size, not scaled down.
		assertEquals(40, bitmap.getWidth());
		// The view must show this very bitmap instance, not a copy.
		assertTrue(((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap() == bitmap);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Locked as setIsFocuse leaves a field: no key listener, so nothing can be typed (on SDK 26+ dropping it makes the field focusable again). */
	private static boolean isLocked(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getKeyListener() == null;
	}

	private String alias() {
		// Returns null when no alias has ever been set.
		return app.getSharedPreferences("jpush_stub", 0).getString("alias", null);
	}
}
