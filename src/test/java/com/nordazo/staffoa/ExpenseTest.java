/*
 * Drives the expense screens end to end against the stub server. It covers the monthly claim list
 * with its status-dependent edit and withdraw buttons, and the rule that a new claim waits until
 * no claim is under review. It also covers the claim form's validation, limit, photo handling and
 * help pages, and the five extra photo sections a meeting claim needs. Each test logs in, starts
 * real activities, clicks views and feeds activity results back by hand. It then checks both what
 * the screen shows and what the backend kept, read through call.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nordazo.staffoa.activity.AlertActivity;
import com.nordazo.staffoa.activity.ExpenseSubmitActivity;
import com.nordazo.staffoa.activity.MyApplyActivity;
import com.nordazo.staffoa.activity.PhotoViewPagerActivity;
import com.nordazo.staffoa.activity.ReceiptInformationActivity;
import com.nordazo.staffoa.activity.WebViewActvity;
import com.nordazo.staffoa.bean.MyApplyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My expense claims and filing or editing one, as 13800000004 (13800000003 only looks). */
public class ExpenseTest extends AppTest {
	private static final String ME = "13800000004";
	/**
	 * The month of ME's claim 1005 (600, approved) in stubs/data.json. The list's picker ends at last month, so a
	 * claim filed now can't be listed yet: the list test works on 1005.
	 */
	private static final int CLAIM_YEAR = 2026, CLAIM_MONTH = 11;
	private static final String PHOTO_1005 = "http://res.example/uploads/r1005.jpg";
	/**
	 * Base64 picture content that addPhoto writes to a cache file and hands back from the picker.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/**
	 * Set by each test that queries the backend after logging in as ME; expenses and filedClaim
	 * read it.
	 */
	private String token;

	@Test
	public void myClaimsFollowThePickedMonthAndAWaitingClaimCanBeWithdrawn() throws Exception {
		token = login(ME).getString("token");
		MyApplyActivity screen = start(MyApplyActivity.class);
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// The list opens on last month, the latest month its picker offers.
		awaitMonth(screen, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
		// the month before shows its own claims (none) once picked
		month.add(Calendar.MONTH, -1);
		pickMonth(screen, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);

		// an approved claim offers neither edit nor withdraw
		pickMonth(screen, CLAIM_YEAR, CLAIM_MONTH);
		View row = row(screen, "报销金额：600.00");
		assertTrue(visibleTexts(row).contains("审核状态：通过审核"));
		assertEquals(View.GONE, row.findViewById(R.id.ll_edit).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_back).getVisibility());

		// once it is waiting again (set on the backend), edit hands the claim to the form, which keeps its photo
		call("Invoice/updateExpenseInfo?mobile=" + ME + "&token=" + token + "&itemid=1005&money=600&receiptType=1&starttime=" + String.format("%d-%02d-08", CLAIM_YEAR, CLAIM_MONTH) + "&name="
				+ URLEncoder.encode("赵敏", "UTF-8") + "&photo=" + URLEncoder.encode("{\"1\":\"" + PHOTO_1005 + "\"}", "UTF-8"));
		// Picking the same month again makes the list reload, so it shows the status just set on
		// the backend.
		pickMonth(screen, CLAIM_YEAR, CLAIM_MONTH);
		await(() -> visibleTexts(row(screen, "报销金额：600.00")).contains("审核状态：等待审核"));
		// Fetched again because the reload rebuilds the list's child views.
		row = row(screen, "报销金额：600.00");
		row.findViewById(R.id.ll_edit).performClick();
		// awaitStarted returns the first intent the list started after the click, here the
		// editor's.
		Intent edit = awaitStarted(screen);
		assertEquals(ExpenseSubmitActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("mode"));
		assertEquals("1", edit.getStringExtra("type"));
		assertEquals("1005", edit.getStringExtra("itemid"));
		assertEquals("1005", ((MyApplyInfo) edit.getSerializableExtra("data")).getInvoiceId());
		ExpenseSubmitActivity editor = start(ExpenseSubmitActivity.class, edit);
		// Two cells: the ADD cell at position 0, plus the claim's one photo taken from the data
		// extra.
		await(() -> grid(editor, R.id.gv_receipt).getAdapter().getCount() == 2);
		assertEquals(PHOTO_1005, grid(editor, R.id.gv_receipt).getAdapter().getItem(1));

		// withdraw: confirm (type 8), the backend drops it and the list reloads without it
		row.findViewById(R.id.ll_back).performClick();
		ShadowActivity.IntentForResult alert = awaitAlert(screen);
		assertEquals(8, alert.intent.getIntExtra("type", 0));
		// Clicking 确定 in the alert returns a result to the list screen, which withdraws the claim,
		// as the toast and the backend list below confirm.
		confirm(screen, alert, R.id.ll_confirm);
		assertEquals("撤销成功", awaitToast());
		awaitMonth(screen, CLAIM_YEAR, CLAIM_MONTH);
		// Checks the backend itself: the quoted id no longer appears anywhere in that month's
		// reply.
		assertFalse(expenses(CLAIM_YEAR, CLAIM_MONTH).toString().contains("\"1005\""));
	}

	@Test
	public void newClaimOnlyWhileNothingIsUnderReview() throws Exception {
		// This user has a claim under review, so the new-claim button only shows a toast.
		login("13800000003");
		MyApplyActivity screen = start(MyApplyActivity.class);
		screen.findViewById(R.id.tv_new_apply).performClick();
		assertEquals("发票审核中，暂不能新建发票报销信息", awaitToast());
		// getNextStartedActivity consumes the queue, so null proves no screen was started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Logging in again overwrites the saved session, so the next screen runs as ME.
		login(ME);
		screen = start(MyApplyActivity.class);
		screen.findViewById(R.id.tv_new_apply).performClick();
		Intent create = awaitStarted(screen);
		assertEquals(ExpenseSubmitActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("create", create.getStringExtra("mode"));
	}

	@Test
	public void fileAClaimWithinTheLimitThenEditIt() throws Exception {
		token = login(ME).getString("token");
		ExpenseSubmitActivity form = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		String limit = call("Index/getMainData?mobile=" + ME + "&token=" + token).getString("expenseProcessing");
		// The form shows the remaining limit with two decimals; for example, a limit of 500 shows
		// 500.00.
		await(() -> text(form, R.id.tv_expense_money).equals(String.format("%.2f", Float.parseFloat(limit))));

		chooseType(form, R.id.tv_meeting);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_meeting).getVisibility());
		chooseType(form, R.id.tv_bussiness);
		assertEquals(View.GONE, form.findViewById(R.id.ll_meeting).getVisibility());
		assertEquals("差旅费报销 >", text(form, R.id.tv_select));
		assertEquals("出差事由", text(form, R.id.tv_content));

		// an end before the start, a lone decimal point, and money over the limit are refused
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		int y = last.get(Calendar.YEAR), m = last.get(Calendar.MONTH) + 1;
		form.findViewById(R.id.tv_starttime).performClick();
		// Five wheels: year, month, day, hour, minute. The end here is day 1 09:30, a day before
		// the start, so it is refused and the end field stays empty.
		pick(form, y, m, 2, 9, 30);
		form.findViewById(R.id.tv_endtime).performClick();
		pick(form, y, m, 1, 9, 30);
		assertTrue(ShadowToast.showedToast("结束时间需晚于开始时间"));
		assertEquals("", text(form, R.id.tv_endtime));
		((EditText) form.findViewById(R.id.et_expense_money)).setText(".");
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(ShadowToast.showedToast("请输入报销金额"));
		((EditText) form.findViewById(R.id.et_expense_money)).setText(new BigDecimal(limit).add(BigDecimal.ONE).toPlainString());
		// BigDecimal adds exactly one to the limit text (500 becomes 501), just over what the form
		// accepts.
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(ShadowToast.showedToast("您输入的金额超过您可报销额度，请重新输入"));

		// fill dates the claim from day 2 09:30 to day 3 18:00 of last month, which the stored
		// starttime and endtime below must match.
		fill(form, "120", "宁波客户拜访");
		String photo = addPhoto(form, R.id.gv_receipt);
		form.findViewById(R.id.tv_save).performClick();
		// A successful save finishes the form; if the form stays open, this wait times out.
		await(() -> form.isFinishing());
		JSONObject filed = filedClaim("宁波客户拜访");
		assertEquals("120.00", filed.getString("money"));
		// Type 1 is the business-trip kind chosen above; the meeting test expects 2.
		assertEquals("1", filed.getString("type"));
		assertEquals(String.format("%d-%02d-02 09:30", y, m), filed.getString("starttime"));
		assertEquals(String.format("%d-%02d-03 18:00", y, m), filed.getString("endtime"));
		assertTrue(filed.getString("receipturl").contains(photo));

		// edit it as the list hands it over: the form shows it, its photo, and the limit plus its money
		MyApplyInfo info = new MyApplyInfo();
		// Copies the listed fields into MyApplyInfo as the list screen would, so the editor gets
		// the same extras as in the first test.
		info.setType(filed.getString("type"));
		info.setMoney(filed.getString("money"));
		info.setStatus(filed.getInt("status"));
		info.setTime(filed.getString("time"));
		info.setName(filed.getString("name"));
		info.setInvoiceId(filed.getString("invoiceId"));
		info.setReceipturl(filed.getString("receipturl"));
		info.setStarttime(filed.getString("starttime"));
		info.setEndtime(filed.getString("endtime"));
		info.setReason(filed.getString("reason"));
		info.setExplain(filed.getString("explain"));
		final ExpenseSubmitActivity editor = start(ExpenseSubmitActivity.class, new Intent(app, ExpenseSubmitActivity.class)
				.putExtra("data", info).putExtra("mode", "edit").putExtra("type", info.getType())
				.putExtra("itemid", info.getInvoiceId()));
		String left = call("Index/getMainData?mobile=" + ME + "&token=" + token).getString("expenseProcessing");
		// Editing counts the claim's own money back into the limit; for example, 380 left plus 120
		// shows 500.00.
		await(() -> text(editor, R.id.tv_expense_money).equals(String.format("%.2f", Float.parseFloat(left) + 120)));
		await(() -> grid(editor, R.id.gv_receipt).getAdapter().getCount() == 2);
		assertEquals(photo, grid(editor, R.id.gv_receipt).getAdapter().getItem(1));
		assertEquals("120.00", text(editor, R.id.et_expense_money));
		assertEquals("宁波客户拜访", text(editor, R.id.et_content));
		((EditText) editor.findViewById(R.id.et_expense_money)).setText("150");
		editor.findViewById(R.id.tv_save).performClick();
		await(() -> editor.isFinishing());
		JSONObject edited = filedClaim("宁波客户拜访");
		// The same invoiceId after saving shows the edit updated the claim rather than filing a
		// second one.
		assertEquals(filed.getString("invoiceId"), edited.getString("invoiceId"));
		assertEquals("150.00", edited.getString("money"));
		assertTrue(edited.getString("receipturl").contains(photo));
	}

	@Test
	public void invoicePhotoIsViewedAndDeletedAndTheHelpPagesOpen() throws Exception {
		login(ME);
		ExpenseSubmitActivity form = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		addPhoto(form, R.id.gv_receipt);
		AbsListView grid = grid(form, R.id.gv_receipt);

		// Cell 1 is the uploaded photo; cell 0 is the ADD cell.
		cell(grid, 1).findViewById(R.id.iv_image).performClick();
		// The click starts the activity synchronously, so the intent is read without waiting.
		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals(1, view.getIntExtra("type", 0));
		assertEquals(1, view.getIntExtra("index", 0));
		PhotoViewPagerActivity pager = start(PhotoViewPagerActivity.class, view);
		// One photo in the form, so the viewer has one page.
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.vPager)).getAdapter().getCount());

		// delete asks first (type 5): 取消 keeps the photo, 确定 removes it
		cell(grid, 1).findViewById(R.id.tv_delete).performClick();
		ShadowActivity.IntentForResult alert = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(5, alert.intent.getIntExtra("type", 0));
		// Cancel answers the alert without removing anything, so the count stays at two: ADD plus
		// the photo.
		confirm(form, alert, R.id.ll_cancle);
		assertEquals(2, grid.getAdapter().getCount());
		cell(grid, 1).findViewById(R.id.tv_delete).performClick();
		confirm(form, shadowOf(form).getNextStartedActivityForResult(), R.id.ll_confirm);
		// Only the ADD cell is left.
		assertEquals(1, grid.getAdapter().getCount());

		form.findViewById(R.id.tv_information).performClick();
		ReceiptInformationActivity info = start(ReceiptInformationActivity.class, shadowOf(form).getNextStartedActivity());
		AbsListView examples = grid(info, R.id.gv_receipt_example);
		// performItemClick goes through the grid's item click listener for position 0.
		examples.performItemClick(cell(examples, 0), 0, 0);
		Intent example = shadowOf(info).getNextStartedActivity();
		// The example viewer, type 13, pages through two sample pictures.
		assertEquals(13, example.getIntExtra("type", 0));
		pager = start(PhotoViewPagerActivity.class, example);
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.vPager)).getAdapter().getCount());

		form.findViewById(R.id.tv_upload_introduction).performClick();
		WebViewActvity web = start(WebViewActvity.class, shadowOf(form).getNextStartedActivity());
		assertEquals("http://oa.example/html/invoice.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void meetingClaimNeedsEachOfTheFiveMeetingSections() throws Exception {
		token = login(ME).getString("token");
		ExpenseSubmitActivity form = start(ExpenseSubmitActivity.class,
				new Intent(app, ExpenseSubmitActivity.class).putExtra("mode", "create"));
		await(() -> text(form, R.id.tv_expense_money).length() > 0);
		chooseType(form, R.id.tv_meeting);
		fill(form, "80", "季度经销商会议");
		addPhoto(form, R.id.gv_receipt);
		// Receipts alone are not enough for a meeting claim, so the first save stops at the
		// notice-and-content sections.
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(ShadowToast.showedToast("请上传会议通知及会议内容照片"));
		for (int id : new int[] {R.id.gv_meeting1, R.id.gv_meeting2, R.id.gv_meeting3, R.id.gv_meeting4}) {
			addPhoto(form, id);
		}
		// With four sections filled, save stops at the fifth, the contract photos.
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(ShadowToast.showedToast("请上会议合同照片"));
		addPhoto(form, R.id.gv_meeting5);
		form.findViewById(R.id.tv_save).performClick();
		await(() -> form.isFinishing());

		JSONObject filed = filedClaim("季度经销商会议");
		assertEquals("2", filed.getString("type"));
		// receipturl holds a JSON array of objects, one per photo, each tagged with its section
		// type.
		JSONArray photos = new JSONArray(filed.getString("receipturl"));
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < photos.length(); i++) {
			sections.add(photos.getJSONObject(i).getString("type"));
		}
		Collections.sort(sections);
		// Types 1 to 6 are the receipts grid and the five meeting grids, one photo each. Single
		// digits sort as strings the same way as numbers.
		assertEquals("[1, 2, 3, 4, 5, 6]", sections.toString());
	}

	// ---- helpers ----

	private JSONObject expenses(int year, int month) throws Exception {
		return call("Invoice/getMyExpensesData?mobile=" + ME + "&token=" + token + "&year=" + year + "&month=" + month);
	}

	/** Waits until the list shows what the backend has for that month: totals, one row per claim, or the empty note. */
	private void awaitMonth(final MyApplyActivity screen, int year, int month) throws Exception {
		// Reads the backend first and then waits for the screen to match it, so a slow reload
		// still passes.
		final JSONObject r = expenses(year, month);
		final JSONArray list = r.getJSONArray("list");
		final ListView listView = (ListView) screen.findViewById(R.id.listView);
		await(() -> {
			String rows = visibleTexts(listView);
			for (int i = 0; i < list.length(); i++) {
				if (!rows.contains("报销金额：" + list.getJSONObject(i).getString("money"))) {
					return false;
				}
			}
			// The wrapped adapter's count leaves out the list's header and footer rows. Totals are
			// compared as two-decimal text, and ll_no must show exactly when the month has no
			// claims.
			return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() == list.length()
					&& text(screen, R.id.tv_apply_no).equals(String.format("%.2f", r.getDouble("expenseProcessing")))
					&& text(screen, R.id.tv_apply_yes).equals(String.format("%.2f", r.getDouble("expenseProcessed")))
					&& (screen.findViewById(R.id.ll_no).getVisibility() == View.VISIBLE) == (list.length() == 0);
		});
	}

	private void pickMonth(MyApplyActivity screen, int year, int month) throws Exception {
		screen.findViewById(R.id.tv_choose_date).performClick();
		// Two wheels here: year and month.
		pick(screen, year, month);
		awaitMonth(screen, year, month);
	}

	private View row(MyApplyActivity screen, String money) {
		ListView listView = (ListView) screen.findViewById(R.id.listView);
		// Only rows currently laid out as children are searched, so the claim must be on screen.
		for (int i = 0; i < listView.getChildCount(); i++) {
			TextView tv = (TextView) listView.getChildAt(i).findViewById(R.id.tv_apply_money);
			if (tv != null && money.contentEquals(tv.getText())) {
				return listView.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + money + " in " + visibleTexts(listView));
	}

	private void chooseType(Activity form, int typeId) {
		form.findViewById(R.id.tv_select).performClick();
		// The type menu is the latest popup the application shadow recorded, opened by the
		// tv_select click.
		shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(typeId).performClick();
	}

	/** Fills money, name, reason and a start and end in last month. */
	private static void fill(Activity form, String money, String reason) {
		// Dates use last month, the latest month the list offers, which is where filedClaim looks
		// for the claim.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		form.findViewById(R.id.tv_starttime).performClick();
		pick(form, last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 2, 9, 30);
		form.findViewById(R.id.tv_endtime).performClick();
		pick(form, last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 3, 18, 0);
		((EditText) form.findViewById(R.id.et_expense_money)).setText(money);
		((EditText) form.findViewById(R.id.et_name)).setText("赵敏");
		((EditText) form.findViewById(R.id.et_content)).setText(reason);
	}

	/** ADD cell -> 相册 -> the picker hands back a picture file -> uploaded; returns the url the grid keeps. */
	private String addPhoto(ExpenseSubmitActivity form, int gridId) throws Exception {
		final AbsListView grid = grid(form, gridId);
		final int before = grid.getAdapter().getCount();
		// Cell 0 is the ADD cell. Tapping its image opens the source popup, whose 相册 starts the
		// picker for result.
		cell(grid, 0).findViewById(R.id.iv_image).performClick();
		shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pick_photo).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
		// The picker is built from the form's intent. It starts its own activity for result, which
		// is answered below with a file Uri to the written PNG.
		ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker.intent).setup().get();
		File png = new File(app.getCacheDir(), "invoice.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.getDecoder().decode(PNG));
		out.close();
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		// The picker's result is relayed by hand to the form, which then uploads the file. The
		// wait ends when the grid grows by one.
		shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		await(() -> grid.getAdapter().getCount() == before + 1);
		// The new url sits at the old count, right after the cells that were there before.
		return (String) grid.getAdapter().getItem(before);
	}

	private static void confirm(Activity screen, ShadowActivity.IntentForResult asked, int buttonId) {
		AlertActivity alert = start(AlertActivity.class, asked.intent);
		alert.findViewById(buttonId).performClick();
		// AlertActivity's result code and data go back to the requesting screen as if the alert
		// had finished.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ME's claim with that reason in last month (when its expense starts), as the backend lists it. */
	private JSONObject filedClaim(String reason) throws Exception {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// Last month's list, matching the dates fill sets; the claim's reason is stored under
		// explain.
		JSONArray list = expenses(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (reason.equals(list.getJSONObject(i).getString("explain"))) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("not filed: " + reason);
	}

	/** Waits until the screen asks AlertActivity for a result (skipping screens it started before). */
	private static ShadowActivity.IntentForResult awaitAlert(final Activity from) throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& next[0].intent.getComponent().getClassName().equals(AlertActivity.class.getName()));
		return next[0];
	}

	private static AbsListView grid(Activity screen, int id) {
		return (AbsListView) screen.findViewById(id);
	}

	private static View cell(AbsListView grid, int position) {
		// Adapter positions become child indexes by subtracting the first visible position, so an
		// off-screen position gives null.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}
}
