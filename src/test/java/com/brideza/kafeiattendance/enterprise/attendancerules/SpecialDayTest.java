/*
 * Robolectric tests for the special-days tab: adding a date range with two date pickers and a
 * checkbox, refusing an end before the start, listing by month with swipe delete and month paging,
 * and server failures on delete and refresh. setUp keeps the first company's special-day list from
 * the server model and the current year and 1-based month, so seeded dates and expected text
 * follow the real calendar. day() seeds records straight into that list. The tab is opened through
 * RegularRuleTest.tab.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;

import kafei.server.Model;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecialDayTest {

	/**
	 * Reference to the first company's list in the server model; tests read it after the page has
	 * added or removed records.
	 */
	private List<Model.SpecialDay> days;
	private int year, month;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.register("boss@kafei.cn", "123456", 0);
		days = TestSupport.server().model.companies.get(0).specialDays;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so +1 gives 1..12, the form written into the seeded dates.
		month = c.get(Calendar.MONTH) + 1;
	}

	// 点日期栏，在日期框里选这个月的某天并“完成”
	private static void pickDay(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker also takes a 0-based month, hence month - 1.
		d.getDatePicker().updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the date field shows the choice before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position) {
		// As in RegularRuleTest.row, position + 1 skips the extra row in front of the records.
		View row = list.getAdapter().getView(position + 1, null, list);
		return ((TextView) row.findViewById(R.id.from_date)).getText() + " "
				+ ((TextView) row.findViewById(R.id.to_date)).getText() + " "
				+ ((TextView) row.findViewById(R.id.is_kaoqin)).getText();
	}

	private Activity openAdd(Activity special) {
		special.findViewById(R.id.right_iv).performClick();
		return TestSupport.start(shadowOf(special).peekNextStartedActivityForResult().intent);
	}

	private Model.SpecialDay day(String from, String to, String is_kaoqin) {
		Model.SpecialDay d = new Model.SpecialDay();
		// A fresh id per record lets a swipe delete target one record.
		d.special_kaoqin_id = TestSupport.server().model.nextId();
		d.from_date = from;
		d.to_date = to;
		d.is_kaoqin = is_kaoqin;
		days.add(d);
		return d;
	}

	// 新增加班日（本月 1 日到 2 日，要考勤）：服务器存结束日的后一天，列表显示所选的日子
	@Test
	public void addSpecialDay() {
		Activity special = RegularRuleTest.tab(R.id.three_rb);
		Activity add = openAdd(special);
		pickDay(add.findViewById(R.id.from_time), year, month, 1);
		pickDay(add.findViewById(R.id.to_time), year, month, 2);
		((CheckBox) add.findViewById(R.id.cb)).setChecked(true);
		add.findViewById(R.id.right_tv).performClick();
		await(add::isFinishing);
		shadowOf(special).receiveResult(shadowOf(special).getNextStartedActivityForResult().intent,
				shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView list = special.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 3);
		// %02d pads the month and day for the from text, while the to text stays unpadded; for
		// month 3 they end in -03-01 and -3-2.
		String first = String.format("%d-%02d-01", year, month);
		assertEquals(first + " " + year + "-" + month + "-2 考勤", row(list, 0));
		Model.SpecialDay d = days.get(0);
		// The server's to_date is one day past the chosen end: day 3 for a chosen day 2, while the
		// list shows 2.
		assertEquals(first + " " + year + "-" + month + "-3 1", d.from_date + " " + d.to_date + " " + d.is_kaoqin);
	}

	// 结束日早于开始日：界面拒绝，不发送
	@Test
	public void addRefusedWhenEndBeforeStart() {
		Activity add = openAdd(RegularRuleTest.tab(R.id.three_rb));
		pickDay(add.findViewById(R.id.from_time), year, month, 2);
		pickDay(add.findViewById(R.id.to_time), year, month, 1);
		add.findViewById(R.id.right_tv).performClick();
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	// 按月列出；侧滑删除本月一条，服务器上也删了；翻到下月看到下月的
	@Test
	public void listByMonthAndRemove() {
		// The next month wraps: for month 12, 12 % 12 + 1 = 1 in year + 1; otherwise it is month +
		// 1 in the same year.
		int nextYear = month == 12 ? year + 1 : year, next = month % 12 + 1;
		day(year + "-" + month + "-1", year + "-" + month + "-2", "0");
		Model.SpecialDay kept = day(year + "-" + month + "-3", year + "-" + month + "-4", "1");
		Model.SpecialDay later = day(nextYear + "-" + next + "-5", nextYear + "-" + next + "-6", "0");
		Activity special = RegularRuleTest.tab(R.id.three_rb);
		ListView list = special.findViewById(R.id.listView);
		// Two records this month plus the two extra rows make 4; the next month's record is not
		// listed.
		await(() -> list.getAdapter().getCount() == 4);
		((SwipeMenuLayout) list.getAdapter().getView(1, null, list)).getMenuView().getChildAt(0).performClick();
		await(() -> list.getAdapter().getCount() == 3);
		// The kept record is stored to day 4 but listed to day 3, one day before the stored end.
		assertEquals(year + "-" + month + "-3 " + year + "-" + month + "-3 考勤", row(list, 0));
		// Only the deleted record left the server list, and the others keep their order.
		assertEquals(List.of(kept, later), days);
		// The right arrow moves the list to the next month and reloads it.
		special.findViewById(R.id.choose_time_right_iv).performClick();
		await(() -> row(list, 0).startsWith(nextYear + "-" + next + "-5"));
		// One next-month record plus the two extra rows.
		assertEquals(3, list.getAdapter().getCount());
	}

	// 删除时网络出错：等待框关掉，提示检查网络，这一条还在
	@Test
	public void removeFailsOnNetwork() {
		day(year + "-" + month + "-1", year + "-" + month + "-2", "0");
		ListView list = RegularRuleTest.tab(R.id.three_rb).findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 3);
		TestSupport.server().failNext("com_admin_kaoqin_rule_special_remove", null);
		((SwipeMenuLayout) list.getAdapter().getView(1, null, list)).getMenuView().getChildAt(0).performClick();
		// This page's network message text differs from the one on the regular-rules page.
		await(() -> "请检查网络设备".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The record is still on the server.
		assertEquals(1, days.size());
	}

	// 下拉刷新得到非 JSON 的回复：列表不再显示已清掉的旧行
	@Test
	public void failedRefreshDropsOldRows() {
		day(year + "-" + month + "-1", year + "-" + month + "-2", "0");
		SpecialAttendanceActivity special = (SpecialAttendanceActivity) RegularRuleTest.tab(R.id.three_rb);
		ListView list = special.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 3);
		// A reply that is not JSON for the next special-day list request.
		TestSupport.server().failNext("com_admin_kaoqin_rule_special_get", "<html>error</html>");
		special.onRefresh();
		// Only the two extra rows remain after the failed refresh.
		await(() -> list.getAdapter().getCount() == 2);
	}
}
