/*
 * Tests the organisation tab's department list, the community ranking page, member search and the
 * performance tab under Robolectric. Unlike MessageTest, rows() unwraps the HeaderViewListAdapter,
 * so counts and indexes here cover data rows only. fragment() polls until a pager page has a view,
 * and loadMore() reports the footer text right after a tap: "正在加载..." means a fetch began, while
 * "加载更多" means nothing was asked. sorted() builds a condition that await polls until the list is
 * in order and holds at least 10 rows.
 */
package com.nordazo.staffoa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordazo.staffoa.activity.BuMenFragment;
import com.nordazo.staffoa.activity.FragmentOrganization;
import com.nordazo.staffoa.activity.FragmentPerformance;
import com.nordazo.staffoa.activity.MainActivity;
import com.nordazo.staffoa.activity.ProvinceActivity;
import com.nordazo.staffoa.activity.SearchActivity;
import com.nordazo.staffoa.activity.SheQunFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organisation, member search and performance; paging to the last page. */
public class OrganisationTest extends AppTest {

	private static final String ME = "13800000001";

	/** The department list's rows, paging to the end, the three sort columns (a new column pages again). */
	@Test
	public void departmentListPagesAndSorts() throws Exception {
		login(ME);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tv_tab_organization).performClick();
		// The department list sits in FragmentOrganization's child fragment manager, not in the
		// activity's own.
		final View page = fragment(fragment(main.getSupportFragmentManager(), FragmentOrganization.class)
				.getChildFragmentManager(), BuMenFragment.class).getView();
		final ListView list = (ListView) page.findViewById(R.id.listview);
		// Pages hold 20 rows; page 2 adds 5 to make 25, and page 3 comes back empty.
		awaitRows(list, 20);
		assertEquals("刘洋", text(rows(list).get(0), R.id.tv_name));
		assertEquals("总监", text(rows(list).get(0), R.id.tv_position));

		loadMore(list);
		awaitRows(list, 25);
		// Resetting first makes awaitToast wait for a new toast instead of returning an earlier
		// one.
		ShadowToast.reset();
		loadMore(list);
		assertEquals("已经是最后一条数据", awaitToast());
		assertEquals(25, rows(list).size());
		// past the last page, load-more asks nothing: the footer is back at once
		assertEquals("加载更多", loadMore(list));

		// 社群总值: first tap highest first, second tap lowest first
		page.findViewById(R.id.ll_shequn_all).performClick();
		// -1 waits for a descending figure and 1 for an ascending one.
		await(sorted(list, R.id.tv_moneytotal, -1));
		page.findViewById(R.id.ll_shequn_all).performClick();
		await(sorted(list, R.id.tv_moneytotal, 1));
		// Changing the sort reloads from page 1, so the list drops back to 20 rows.
		assertEquals(20, rows(list).size());
		// the earlier query had reached its end; the new column still fetches its page 2
		assertEquals("正在加载...", loadMore(list));
		awaitRows(list, 25);

		page.findViewById(R.id.ll_position).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The position sort is checked only by its first row's title.
				return rows(list).size() == 20 && "专员".equals(text(rows(list).get(0), R.id.tv_position));
			}
		});
		page.findViewById(R.id.ll_shequn_average).performClick();
		// The per-capita column sorts highest first on its first tap.
		await(sorted(list, R.id.tv_moneypercapital, -1));
		assertEquals("罗丹", text(rows(list).get(0), R.id.tv_name));
	}

	/** The community page and the province ranking; picking 浙江省 reloads it; the tenth rank. */
	@Test
	public void communityPageRanksAProvince() throws Exception {
		// The token is kept to check that the community page URL carries it.
		String token = login(ME).getString("token");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tv_tab_organization).performClick();
		FragmentOrganization org = fragment(main.getSupportFragmentManager(), FragmentOrganization.class);
		org.getView().findViewById(R.id.tv_shequn).performClick();
		View page = fragment(org.getChildFragmentManager(), SheQunFragment.class).getView();

		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://staff.example/html/community.html?"));
		// The page's query string must contain the token and the mobile number, in that order.
		assertTrue(url, url.contains("&token=" + token + "&mobile=" + ME));

		final TextView province = (TextView) page.findViewById(R.id.tv_province);
		final ListView ranking = (ListView) page.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Both the province label and its 14 ranking rows load after the page opens, so
				// the wait covers both.
				return "广东省".equals(province.getText().toString()) && rows(ranking).size() == 14;
			}
		});
		List<View> rows = rows(ranking);
		assertEquals("TOP  01", text(rows.get(0), R.id.tv_staff_ranking));
		assertEquals("刘洋", text(rows.get(0), R.id.tv_staff_name));
		// Totals show two decimals behind a currency sign; figure() strips everything else before
		// comparing.
		assertEquals("业绩总额 ￥104600.00", text(rows.get(0), R.id.tv_all_money));
		assertEquals("TOP  02", text(rows.get(1), R.id.tv_staff_ranking));
		assertTrue(sorted(ranking, R.id.tv_all_money, -1).call());
		// Rank labels are zero-padded to two digits, so row 1 reads "TOP  01" and row 10 "TOP
		// 10".
		assertEquals("TOP  10", text(rows.get(9), R.id.tv_staff_ranking));

		// The picker's start for result is recorded on MainActivity, the fragment's host.
		page.findViewById(R.id.ll_ranking).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ProvinceActivity.class.getName(), asked.intent.getComponent().getClassName());
		ProvinceActivity picker = start(ProvinceActivity.class, asked.intent);
		final ListView provinces = (ListView) picker.findViewById(R.id.listView);
		awaitRows(provinces, 2);
		assertEquals("浙江省\n", visibleTexts(rows(provinces).get(1)));
		// The clicked view is data row 1, while position and id are 2, since a header precedes the
		// rows in the list's own numbering.
		provinces.performItemClick(rows(provinces).get(1), 2, 2);
		assertTrue(picker.isFinishing());
		// Passing the picker's result back reloads the ranking for the new province, which has 11
		// rows.
		shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(ranking).size() == 11 && "赵敏".equals(text(rows(ranking).get(0), R.id.tv_staff_name));
			}
		});
		assertEquals("浙江省", province.getText().toString());
		assertEquals("TOP  01", text(rows(ranking).get(0), R.id.tv_staff_ranking));
	}

	/** Member search by name, the empty keyword refused, paged; a new search pages again after an earlier one ended. */
	@Test
	public void memberSearch() throws Exception {
		login(ME);
		SearchActivity screen = start(SearchActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		EditText keyword = (EditText) screen.findViewById(R.id.et_key_word);
		View search = screen.findViewById(R.id.ll_search);
		// Before any keyword is entered, the screen already lists a first page of 20 members.
		awaitRows(list, 20);

		ShadowToast.reset();
		search.performClick();
		// An empty keyword is refused with a toast and no request.
		assertEquals("请输入姓名或者手机号码", awaitToast());

		keyword.setText("刘洋");
		search.performClick();
		awaitRows(list, 1);
		assertEquals("13900000001", text(rows(list).get(0), R.id.tv_mobile));
		ShadowToast.reset();
		loadMore(list);
		assertEquals("已经是最后一条数据", awaitToast());

		// A new search after one that reached its end still pages: 20 rows, then 1 more on
		// load-more.
		keyword.setText("139");
		search.performClick();
		awaitRows(list, 20);
		assertEquals("正在加载...", loadMore(list));
		awaitRows(list, 21);
		assertEquals("唐亮", text(rows(list).get(20), R.id.tv_name));
	}

	/** Performance totals, the gift-sales list paged to its end, the restock list and back. */
	@Test
	public void performanceListsToggle() throws Exception {
		login(ME);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tv_tab_performance).performClick();
		final View page = fragment(main.getSupportFragmentManager(), FragmentPerformance.class).getView();
		final ListView list = (ListView) page.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The group total and the first page of rows load separately, so both are awaited.
				return text(page, R.id.tv_group).equals("41400.00") && rows(list).size() == 20;
			}
		});
		assertEquals("4140.00", text(page, R.id.tv_personal));
		assertEquals("4", text(page, R.id.tv_direct_operation));
		assertEquals("5", text(page, R.id.tv_not_direct_operation));
		// The row's whole visible text is compared, including an empty owner field.
		assertEquals("姓名 刘洋\n电话 13900000001\n归属员工 \n64\n销售礼包(套)\n", visibleTexts(rows(list).get(0)));

		loadMore(list);
		awaitRows(list, 25);
		ShadowToast.reset();
		loadMore(list);
		assertEquals("已经是最后一条数据", awaitToast());
		assertEquals(25, rows(list).size());

		// Each tap swaps the shown list and sets the button to name the other list.
		page.findViewById(R.id.tv_change).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.tv_current_list).equals("上月进货突出贡献") && rows(list).size() == 20;
			}
		});
		assertEquals("上月礼包突出贡献", text(page, R.id.tv_change));
		assertEquals("9800.00", text(rows(list).get(0), R.id.tv_libao_number));
		assertEquals("进货总计(元)", text(rows(list).get(0), R.id.tv_type));

		page.findViewById(R.id.tv_change).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.tv_current_list).equals("上月礼包突出贡献");
			}
		});
		assertEquals("上月进货突出贡献", text(page, R.id.tv_change));
		// Switching back reloads from the first page, so the list holds 20 rows, not the 25 it had
		// paged to.
		assertEquals(20, rows(list).size());
		assertEquals("64", text(rows(list).get(0), R.id.tv_libao_number));
		assertEquals("销售礼包(套)", text(rows(list).get(0), R.id.tv_type));
	}

	// ---- helpers ----

	/** Waits until the fragment manager holds a fragment of the type (pager pages come with a layout pass). */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(final FragmentManager fm, final Class<T> type) throws Exception {
		// The array carries the match out of the anonymous class; a fragment counts only once its
		// view exists.
		final Fragment[] found = new Fragment[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : fm.getFragments()) {
					if (type.isInstance(f) && f.getView() != null) {
						found[0] = f;
					}
				}
				return found[0] != null;
			}
		});
		return (T) found[0];
	}

	/** The list's adapter rows as the adapter draws them (no header or footer). */
	private static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping drops the header and footer, so index 0 is the first data row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for every row, so views
			// found earlier do not change when the data does.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void awaitRows(final ListView list, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).size() == n;
			}
		});
	}

	/** Taps the list's 加载更多 footer; returns the footer's text right after the tap. */
	private static String loadMore(ListView list) {
		// The cast holds only for lists with header or footer views; the footer is the last
		// position.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		return text(footer, R.id.xlistview_footer_hint_textview);
	}

	/** At least 10 rows, whose figure in the view id runs down (-1) or up (1). */
	private static Callable<Boolean> sorted(final ListView list, final int id, final int way) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<View> rows = rows(list);
				for (int i = 1; i < rows.size(); i++) {
					// A positive product means a pair is out of order; for example, with way -1,
					// figures 5 then 7 compare to -1, times -1 gives 1, and the condition is not
					// yet met.
					if (figure(rows.get(i - 1), id).compareTo(figure(rows.get(i), id)) * way > 0) {
						return false;
					}
				}
				// At least 10 rows are needed, so an empty or one-row list is not taken as sorted.
				return rows.size() >= 10;
			}
		};
	}

	private static BigDecimal figure(View row, int id) {
		// Everything but digits and dots is removed; "业绩总额 ￥104600.00" becomes "104600.00".
		return new BigDecimal(text(row, id).replaceAll("[^0-9.]", ""));
	}
}
