/*
 * Base class for Robolectric tests: the stub server starts once per test class, each test gets the
 * application context, and helpers drive screens as a user would. Waiting works by repeatedly
 * idling the main looper until a condition holds, since network replies are delivered there. login
 * and call talk to the stub server over HTTP directly, and login writes the same preference keys
 * the app reads for its session. The remaining helpers walk the view tree to read texts, find
 * buttons, set picker wheels and read calendar marks.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared ground for the app's tests: the backend stand-in serving, and the moves a user makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context app;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (loopj answers arrive there). */
	protected static void await(Callable<Boolean> done) throws Exception {
		// 15 s deadline. The condition is checked after each idle, so one that already holds
		// returns after a single pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause gives background threads, such as HTTP callbacks, time to post to the main
			// looper.
			Thread.sleep(10);
		}
	}

	/** Waits until the screen has started another one, and returns its intent. */
	protected static Intent awaitStarted(final Activity from) throws Exception {
		// A one-slot array lets the anonymous Callable hand back the intent it polled.
		// getNextStartedActivity removes intents from the shadow's queue, so the first one found
		// is both returned and consumed.
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until a toast shows and returns its text. */
	protected static String awaitToast() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// A toast shown earlier in the test already satisfies this, so callers get the
				// latest text, not necessarily a new one.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives create, start, post-create, resume and visible, so the views exist on
		// return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app, screen));
	}

	/** Logs the phone in on the backend stand-in and keeps the session as the login screen does. */
	protected JSONObject login(String phone) throws Exception {
		// A code is requested first so the stub has one for lastCode to return. The reply must
		// contain token or getString throws, while the other fields fall back to empty strings.
		call("Login/getValidateCode?mobile=" + phone);
		JSONObject reply = call("Login/login?mobile=" + phone + "&validateCode=" + StubServer.lastCode(phone));
		SharedPreferenceUtils.saveStringValue(app, "user_phone", phone);
		SharedPreferenceUtils.saveStringValue(app, "token", reply.getString("token"));
		SharedPreferenceUtils.saveStringValue(app, "headimg", reply.optString("headimg"));
		SharedPreferenceUtils.saveStringValue(app, "realname", reply.optString("realname"));
		SharedPreferenceUtils.saveStringValue(app, "IDCardNo", reply.optString("IDCardNo"));
		SharedPreferenceUtils.saveBooleanValue(app, "guideRun", true);
		SharedPreferenceUtils.saveBooleanValue(app, "login_success", true);
		return reply;
	}

	/** Asks the backend stand-in directly, for setting up or checking what it kept. */
	protected static JSONObject call(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://oa-server.example/" + pathAndQuery).openConnection();
		// getInputStream throws IOException for an error status, failing the test at this point.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read reports end of stream. The reply must be a single JSON object, decoded
		// as UTF-8.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first shown view of that kind under the view, with that text when one is given. */
	protected static View find(View view, Class<?> kind, String text) {
		// Pre-order, depth first, so the outermost match wins. When text is given the match is
		// cast to TextView, so kind must then be TextView or a subclass. isShown also needs every
		// ancestor to be visible.
		if (kind.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), kind, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The wheels of the time picker on the screen, in order. */
	protected static List<NumberPicker> wheels(Activity screen) {
		List<NumberPicker> found = new ArrayList<NumberPicker>();
		wheels(screen.findViewById(android.R.id.content), found);
		return found;
	}

	private static void wheels(View view, List<NumberPicker> found) {
		// A NumberPicker is collected without visiting its inner children, giving one entry per
		// wheel in layout order.
		if (view instanceof NumberPicker) {
			found.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Sets the time picker's wheels in order (month 1-12) and taps 确定. */
	protected static void pick(Activity screen, int... values) {
		List<NumberPicker> wheels = wheels(screen);
		if (wheels.size() != values.length) {
			throw new AssertionError(wheels.size() + " wheels on screen");
		}
		for (int i = 0; i < values.length; i++) {
			wheels.get(i).setValue(values[i]);
		}
		// find returns null when no shown 确定 exists, which makes performClick throw. The idle then
		// runs whatever the click posted.
		find(screen.findViewById(android.R.id.content), TextView.class, "确定").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The calendar's day cells (day number as tag), marked ones with a coloured background. */
	protected static List<TextView> cells(View view, List<TextView> out) {
		if (view instanceof TextView && view.getTag() instanceof Integer) {
			out.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				cells(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	protected static TreeSet<Integer> marked(CalendarView calendar) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (TextView cell : cells(calendar, new ArrayList<TextView>())) {
			// Colour 0 is fully transparent, so only a tinted background counts as marked. The
			// TreeSet holds each day once, in ascending order.
			if (cell.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) cell.getBackground()).getColor() != 0) {
				days.add((Integer) cell.getTag());
			}
		}
		return days;
	}

	/** The texts a user sees on the screen, joined by newlines. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Checks only the view's own visibility, so INVISIBLE or GONE prunes the whole subtree.
		// Each non-empty text ends with a newline, so a non-empty result ends with one too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
