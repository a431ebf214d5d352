/*
 * Robolectric tests for the regular-rules tab: adding a rule on the add page with two time
 * pickers, deleting rows from the swipe menu, local checks that block sending, and server failures
 * on delete and refresh. tab and pickTime are package-visible and are also used by NormalRuleTest
 * and SpecialDayTest. Rules are seeded straight into the server model by rules(). Pages the list
 * starts are built by the test from the recorded intent, so the add page's result is handed back
 * to the list by hand with receiveResult.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;

import kafei.server.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegularRuleTest {

	/**
	 * First company in the model, created by register in setUp; assertions read its rule list
	 * after the pages act.
	 */
	private Model.Company company;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.register("boss@kafei.cn", "123456", 0);
		company = TestSupport.server().model.companies.get(0);
	}

	// 企业登录，侧滑菜单点“考勤规则”，再点单选 rb，启动当前标签页
	static Activity tab(int rb) {
		Activity main = TestSupport.login("boss@kafei.cn", "123456");
		ListView menu = main.findViewById(R.id.menu_listview);
		// The menu must hold its six entries before item 1 is clicked to open the rules screen.
		await(() -> menu.getAdapter().getCount() == 6);
		shadowOf(menu).performItemClick(1);
		main.findViewById(rb).performClick();
		TabHost host = main.findViewById(R.id.tabhost);
		// The tab's content is only an intent in the TabHost shadow, so the activity is built from
		// it with TestSupport.start.
		return TestSupport.start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	// 点时间文字，在弹出的时间框里选时分并确定
	static void pickTime(View time, int hour, int minute) {
		time.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = d.findViewById(R.id.time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button, so the time text is
		// set when the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(ListView list, int position) {
		// The adapter holds two rows besides the rules, so one rule gives a count of 3 and two
		// give 4; position + 1 skips the first extra row.
		View row = list.getAdapter().getView(position + 1, null, list);
		return ((TextView) row.findViewById(R.id.rule_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.rule_time)).getText();
	}

	private Activity openAdd(Activity rules) {
		rules.findViewById(R.id.right_iv).performClick();
		// peek leaves the request queued so addRegularRule can later take it with
		// getNextStartedActivityForResult and pass it to receiveResult.
		return TestSupport.start(shadowOf(rules).peekNextStartedActivityForResult().intent);
	}

	private void clickAdd(Activity add, String title) {
		((EditText) add.findViewById(R.id.rules_name)).setText(title);
		// right_iv on the add page is its submit button, just as it is the add button on the list
		// page.
		add.findViewById(R.id.right_iv).performClick();
	}

	// 新增规律考勤：名称与上下班时间经服务器保存，返回后列表显示
	@Test
	public void addRegularRule() {
		Activity rules = tab(R.id.one_rb);
		Activity add = openAdd(rules);
		pickTime(add.findViewById(R.id.left_time), 9, 0);
		pickTime(add.findViewById(R.id.right_time), 18, 30);
		// Picker values 9 and 0 are shown zero-padded as 09:00.
		assertEquals("09:00", ((TextView) add.findViewById(R.id.left_time)).getText().toString());
		clickAdd(add, "早班");
		// The add page finishes once the rule is saved. Its result code and intent then go back to
		// the list, which reloads to 3 rows: one rule plus the two extra rows.
		await(add::isFinishing);
		Intent request = shadowOf(rules).getNextStartedActivityForResult().intent;
		shadowOf(rules).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView list = rules.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("早班 09:00-18:30", row(list, 0));
		Model.RegularRule k = company.regularRules.get(0);
		// The server stores unpadded hour:minute text, "9:0" for 09:00, and kaoqin_type 10.
		assertEquals("9:0 18:30 10", k.left_time + " " + k.right_time + " " + k.kaoqin_type);
	}

	// 删除：侧滑菜单的删除项删掉服务器上那一条，列表只剩其余的
	@Test
	public void removeRegularRule() {
		rules("早班", "晚班");
		Activity rules = tab(R.id.one_rb);
		ListView list = rules.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 4);
		SwipeMenuLayout row = (SwipeMenuLayout) list.getAdapter().getView(1, null, list);
		// The first child of row 1's swipe menu (the first rule) is the delete item.
		row.getMenuView().getChildAt(0).performClick();
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("晚班 09:00-18:00", row(list, 0));
		// Only the second rule is left on the server.
		assertEquals(1, company.regularRules.size());
		assertEquals("晚班", company.regularRules.get(0).title);
	}

	// 新增界面自己的检查：没有名称、这一屏没选过时间、或只选了上班时间，都不发送（不弹等待框、不关闭）
	@Test
	public void addRefusedWithoutTitleOrTime() {
		Activity rules = tab(R.id.one_rb);
		Activity first = openAdd(rules);
		pickTime(first.findViewById(R.id.left_time), 9, 0);
		// First case: a time was picked but the title is empty.
		clickAdd(first, "");
		assertEquals("请填写考勤名称，选择时间", ShadowToast.getTextOfLatestToast());
		// After pickTime the latest dialog is the closed time picker; a waiting dialog opened for
		// a request would be the latest and still showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		first.finish();
		// Clearing toasts keeps the next assertion from passing on the previous case's message.
		ShadowToast.reset();
		Activity second = openAdd(rules);
		// Second case: a title but no time picked on this new screen.
		clickAdd(second, "午班");
		assertEquals("请填写考勤名称，选择时间", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(second.isFinishing());
		second.finish();
		ShadowToast.reset();
		Activity third = openAdd(rules);
		// Third case: only the start time is picked.
		pickTime(third.findViewById(R.id.left_time), 9, 0);
		clickAdd(third, "午班");
		assertEquals("请填写考勤名称，选择时间", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(third.isFinishing());
	}

	// 删除时网络出错：等待框关掉，提示检查网络，这一条还在
	@Test
	public void removeFailsOnNetwork() {
		rules("早班");
		Activity rules = tab(R.id.one_rb);
		ListView list = rules.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 3);
		// A null reply body makes the next remove request fail, which the page reports as the
		// network-error toast awaited below.
		TestSupport.server().failNext("com_admin_kaoqin_rule_regular_remove", null);
		((SwipeMenuLayout) list.getAdapter().getView(1, null, list)).getMenuView().getChildAt(0).performClick();
		await(() -> "请检测你的网络设备！".equals(ShadowToast.getTextOfLatestToast()));
		// The waiting dialog opened for the delete is closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("早班 09:00-18:00", row(list, 0));
	}

	// 下拉刷新得到非 JSON 的回复：列表不再显示已清掉的旧行（否则侧滑删除取不到这一行）
	@Test
	public void failedRefreshDropsOldRows() {
		rules("早班", "晚班");
		EnterpriseAttendanceRulesActivity rules = (EnterpriseAttendanceRulesActivity) tab(R.id.one_rb);
		ListView list = rules.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() == 4);
		// The next list request gets a reply that is not JSON.
		TestSupport.server().failNext("com_admin_kaoqin_rule_regular_list_get", "<html>error</html>");
		rules.onRefresh();
		// Count 2 means only the two extra rows remain, so the two old rules are no longer listed.
		await(() -> list.getAdapter().getCount() == 2);
	}

	// 服务器上已有的规律考勤（9:00-18:00）
	private void rules(String... titles) {
		// Each title becomes a 9:00-18:00 rule with a fresh id from the model. Times use the
		// server's unpadded form and are listed as 09:00-18:00.
		for (String t : titles) {
			Model.RegularRule k = new Model.RegularRule();
			k.kaoqin_id = TestSupport.server().model.nextId();
			k.title = t;
			k.left_time = "9:0";
			k.right_time = "18:0";
			company.regularRules.add(k);
		}
	}
}
