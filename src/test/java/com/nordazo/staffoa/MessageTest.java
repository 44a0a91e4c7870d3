/*
 * Tests the message centre, the per-type message lists, the message page and its JavaScript bridge
 * under Robolectric, logged in through AppTest. The lists are XListViews that add a header and a
 * footer, so data rows start at position 1 and row counts subtract 2. Rows are built through
 * adapter.getView and clicked with performItemClick, which works without a layout pass. The unread
 * count for meeting messages is seeded in SharedPreferences under "message3" and read back after
 * the meeting category is opened.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordazo.staffoa.activity.AlertActivity;
import com.nordazo.staffoa.activity.MeetingSignSubmitActivity;
import com.nordazo.staffoa.activity.MessageActivity;
import com.nordazo.staffoa.activity.MessageDetailsActivity;
import com.nordazo.staffoa.activity.MessageList1Activity;
import com.nordazo.staffoa.activity.MessageList2Activity;
import com.nordazo.staffoa.activity.MessageList3Activity;
import com.nordazo.staffoa.bean.MessageDetailesInfo;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message centre, message lists and the message page, as employee 13800000001. */
public class MessageTest extends AppTest {

	/**
	 * The phone number is also checked to be absent from the shared text, so it must match what
	 * login sends.
	 */
	private static final String PHONE = "13800000001";

	/** The categories, each row's unread mark, and opening each category. */
	@Test
	public void messageCentreListsCategoriesAndOpensThem() throws Exception {
		login(PHONE);
		// Seeding a count of 2 before the screen starts should make the meeting row show its
		// unread mark.
		SharedPreferenceUtils.saveIntValue(app, "message3", 2);
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
				new Intent(app, MessageActivity.class)).setup();
		MessageActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		awaitRows(list, 5);
		String[] names = {"公司政策", "奖惩通知", "会议报名通知", "系统通知", "结算通知"};
		for (int type = 1; type <= 5; type++) {
			assertTrue(row(list, type), row(list, type).contains(names[type - 1]));
		}
		// rows 1..5 are types 1..5 (the header is position 0)
		assertEquals(View.GONE, unreadMark(list, 1));
		assertEquals(View.VISIBLE, unreadMark(list, 3));

		// Types 1 and 3 have their own list activities; types 2, 4 and 5 share
		// MessageList2Activity, which tells them apart by the type extra, checked only for that
		// activity.
		Class<?>[] opens = {MessageList1Activity.class, MessageList2Activity.class, MessageList3Activity.class,
				MessageList2Activity.class, MessageList2Activity.class};
		for (int type = 1; type <= 5; type++) {
			clickRow(list, type);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(opens[type - 1].getName(), next.getComponent().getClassName());
			if (opens[type - 1] == MessageList2Activity.class) {
				assertEquals(type, next.getIntExtra("type", 0));
			}
		}
		// Opening the meeting category resets its stored count to 0.
		assertEquals(0, SharedPreferenceUtils.getIntValue(app, "message3", -1));
		// A pause and resume, then idling the main looper, make the screen redraw its marks from
		// the reset count.
		controller.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, unreadMark(list, 3));
	}

	/** The type-1 list newest first, paging to the empty page; type 4 opens the alert, type 2 the page. */
	@Test
	public void messageListsPageAndOpenMessages() throws Exception {
		login(PHONE);
		MessageList1Activity policies = start(MessageList1Activity.class);
		final ListView list = (ListView) policies.findViewById(R.id.listView);
		awaitRows(list, 2);
		assertTrue(row(list, 1).contains("年终考勤管理规定"));
		assertTrue(row(list, 2).contains("2026年差旅报销标准调整"));

		View footer = footer(list);
		// The first tap fetches page 2, which comes back empty and raises the last-data toast.
		footer.performClick();
		assertEquals("已经是最后一条数据", awaitToast());
		// the last page was reached: asking again fetches nothing and the footer is idle at once
		footer.performClick();
		assertTrue(visibleTexts(footer).contains("加载更多"));
		assertEquals(2, list.getAdapter().getCount() - 2);

		Intent intent = new Intent(app, MessageList2Activity.class).putExtra("type", 4);
		// A system message (type 4) opens AlertActivity with alert type 2, which shows the
		// message's title and body.
		MessageList2Activity system = start(MessageList2Activity.class, intent);
		ListView list4 = (ListView) system.findViewById(R.id.listView);
		awaitRows(list4, 2);
		clickRow(list4, 1);
		Intent alert = shadowOf(system).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals(2, alert.getIntExtra("type", 0));
		String shown = visibleTexts(start(AlertActivity.class, alert).getWindow().getDecorView());
		assertTrue(shown, shown.contains("系统维护通知") && shown.contains("12月20日 00:00-02:00 系统维护，期间暂停服务。"));

		intent = new Intent(app, MessageList2Activity.class).putExtra("type", 2);
		// A reward message (type 2) opens MessageDetailsActivity and carries the whole message as
		// a Serializable, whose msgid is checked.
		MessageList2Activity rewards = start(MessageList2Activity.class, intent);
		ListView list2 = (ListView) rewards.findViewById(R.id.listView);
		awaitRows(list2, 2);
		clickRow(list2, 1);
		Intent page = shadowOf(rewards).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("type", 0));
		assertEquals("202", ((MessageDetailesInfo) page.getSerializableExtra("messageDetailesInfo")).getMsgid());
	}

	/** The page a policy message opens loads its URL over https, and 分享 hands it, without the session, to the system share sheet. */
	@Test
	public void messagePageLoadsAndShares() throws Exception {
		login(PHONE);
		MessageList1Activity policies = start(MessageList1Activity.class);
		ListView list = (ListView) policies.findViewById(R.id.listView);
		awaitRows(list, 2);
		clickRow(list, 1);
		MessageDetailsActivity page = start(MessageDetailsActivity.class, shadowOf(policies).getNextStartedActivity());

		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL must use https and start with the policy page path followed by msgid 102.
		assertTrue(url, url.startsWith("https://oa.example/html/c_policy.html?msgid=102&"));

		page.findViewById(R.id.ll_share).performClick();
		// Sharing wraps an ACTION_SEND intent in a chooser; its text holds the page URL without
		// the token or the phone number.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("https://oa.example/html/c_policy.html?msgid=102&"));
		assertFalse(shared, shared.contains("token=") || shared.contains(PHONE));
	}

	/** A meeting page's app.operation opens sign-up inside the sign-up window only. */
	@Test
	public void meetingPageSignsUpOnlyInsideTheWindow() throws Exception {
		login(PHONE);
		MessageList3Activity meetings = start(MessageList3Activity.class);
		ListView list = (ListView) meetings.findViewById(R.id.listView);
		awaitRows(list, 3);
		// newest first: 302, 301, then 303 (closed)
		clickRow(list, 1);
		Intent open = shadowOf(meetings).getNextStartedActivity();
		clickRow(list, 3);
		Intent closed = shadowOf(meetings).getNextStartedActivity();

		MessageDetailsActivity page = start(MessageDetailsActivity.class, open);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("https://oa.example/html/m_report.html?msgid=302&"));
		// With the meeting inside its window, the money passed to operation reaches the sign-up
		// intent next to the msgid and title.
		operation(page, "100");
		Intent signUp = shadowOf(page).getNextStartedActivity();
		assertEquals(MeetingSignSubmitActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals("302", signUp.getStringExtra("msgid"));
		assertEquals("100", signUp.getStringExtra("money"));
		assertEquals("华南区销售培训会", signUp.getStringExtra("title"));

		page = start(MessageDetailsActivity.class, closed);
		// For the closed meeting, operation shows the ended toast and starts nothing.
		operation(page, "50");
		assertEquals("会议报名已经结束", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** What the page's JavaScript does: app.operation(money), then the main looper runs. */
	private static void operation(Activity page, String money) throws Exception {
		// The object registered under "app" is reached by reflection because its class is not
		// visible here; setAccessible lets a non-public class's method be invoked.
		Object js = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("app");
		Method m = js.getClass().getMethod("operation", String.class);
		m.setAccessible(true);
		m.invoke(js, money);
		// Idling runs whatever the call posted to the main thread before the test checks its
		// effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void awaitRows(final ListView list, final int rows) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// the adapter count includes the XListView's header and footer
				return list.getAdapter().getCount() - 2 == rows;
			}
		});
	}

	private static void clickRow(ListView list, int position) {
		// The item id is taken from the adapter, as a real tap would pass it.
		list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
	}

	/** The row the list shows at this position (the adapter binds it as the list does). */
	private static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String row(ListView list, int position) {
		return visibleTexts(rowView(list, position));
	}

	private static int unreadMark(ListView list, int position) {
		// The row is rebuilt for each call, so the mark reflects the adapter's data at that
		// moment.
		return rowView(list, position).findViewById(R.id.iv_unread).getVisibility();
	}

	private static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last position, past the data rows.
		return a.getView(a.getCount() - 1, null, list);
	}
}
