/*
 * Robolectric tests of the staff main menu, punching on company Wi-Fi and the attendance query and
 * explanation screens, run against the in-process server. prepare sets up a company with one Wi-Fi
 * MAC and a 9:00-18:00 rule, plus an accepted staff, with the server clock pinned by at. punch
 * sets that clock and the shadow Wi-Fi BSSID, opens AttendanceActivity, clicks the first rule and
 * returns the new toast. StaffOps.clock and the kaoqin_do handler are static server state that
 * some tests replace, so tearDown restores both after every test.
 */
package com.brideza.kafeiattendance.employee;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.employee.fragment.BaseFragment;
import com.brideza.kafeiattendance.employee.fragment.ExceptionFragment;
import com.brideza.kafeiattendance.employee.fragment.HistoryFragment;
import com.brideza.kafeiattendance.employee.fragment.ThisWeekFragment;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.google.gson.JsonObject;

import kafei.server.AttendanceServer;
import kafei.server.Model;
import kafei.server.StaffOps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceTest {

	/**
	 * COM is the company login and STAFF the employee login; both use PW.
	 */
	static final String COM = "com@kafei.cn", STAFF = "staff@kafei.cn", PW = "123456";
	/**
	 * prepare registers this as the company's only Wi-Fi device; punching while connected to any
	 * other BSSID is refused.
	 */
	static final String MAC = "a0:b1:c2:d3:e4:f5";
	/**
	 * Read once at class load; all expected dates are derived from it.
	 */
	static final LocalDate TODAY = LocalDate.now();

	@Before
	public void setUp() {
		// Only the model is reset here; the static clock and handler are restored in tearDown.
		TestSupport.server().reset();
	}

	@After
	public void tearDown() {
		// Without this, later tests would see the fixed time left by at().
		StaffOps.clock = Clock.systemDefaultZone();
		new StaffOps().register(); // 有的测试换了打卡的处理器
	}

	// 员工登录后主界面取菜单与当前企业，菜单六项各显示自己的页
	@Test
	public void mainMenuShowsEachTab() {
		prepare(TODAY);
		MainActivity main = (MainActivity) TestSupport.login(STAFF, PW);
		ListView menu = main.findViewById(R.id.menu_listview);
		// The menu is filled asynchronously after login; six entries are expected.
		await(() -> menu.getAdapter().getCount() == 6);
		// prepare makes exactly one membership, and its ids must be what the main screen saved.
		Model.Membership ms = TestSupport.server().model.memberships.get(0);
		assertEquals(ms.com_id, SaveUserInfo.getInstance(main).getCOM_ID());
		assertEquals(ms.staff_db_id, SaveUserInfo.getInstance(main).getSTAFF_DB_ID());
		TabHost host = main.findViewById(R.id.tabhost);
		assertEquals(0, host.getCurrentTab());
		// 系统的 TabHost 显示某页时建立它的界面；帮助页的菜单项直接用这个界面
		TestSupport.start(shadowOf(shadowOf(host).getSpecByTag("tab9")).getContentAsIntent());
		Class<?>[] screens = { AttendanceActivity.class, EmployeeDayOffActivity.class, EmployeeApproveActivity.class,
				EnterpriseListActivity.class, EmployeeSettingActivity.class, EmployeeHelpActivity.class };
		// Clicking menu item i must switch the TabHost to a tab whose content intent names
		// screens[i]. Starting that screen must not finish it at once.
		for (int i = 0; i < 6; i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			menu.performItemClick(item, i, i);
			Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			assertFalse(TestSupport.start(tab).isFinishing());
		}
	}

	// 会话失效时主界面回到登录页
	@Test
	public void mainMenuWithLostSessionReturnsToLogin() {
		prepare(TODAY);
		Activity main = TestSupport.login(STAFF, PW);
		// Resetting the server drops the session that login saved, so a new MainActivity must find
		// it invalid.
		TestSupport.server().reset();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> again.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// main serves only as a context; the saved LOGIN_SESS must be cleared to "".
		assertEquals("", SaveUserInfo.getInstance(main).getLOGIN_SESS());
	}

	// 别的应用发来的退出广播不收；本应用发的退出回到登录页
	@Test
	public void onlyOwnBroadcastReturnsToLogin() {
		prepare(TODAY);
		MainActivity main = (MainActivity) TestSupport.login(STAFF, PW);
		Intent out = new Intent(MainActivity.MAIN_BRO).putExtra(MainActivity.RETURN_LOGIN_ACTIVITY, "yes");
		// The same action and extra sent from another app's context must be ignored by the main
		// screen.
		TestSupport.otherApp().sendBroadcast(out);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(STAFF, SaveUserInfo.getInstance(main).getUSER_NAME());
		// Sent from the app itself, it finishes the main screen and clears the saved USER_NAME.
		main.sendBroadcast(out);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals("", SaveUserInfo.getInstance(main).getUSER_NAME());
	}

	// 连着公司 WiFi 打卡：上班前为提前，重复打卡（确认）在下班后为延后
	@Test
	public void punchOnCompanyWifiMarksEarlyThenLate() {
		prepare(TODAY);
		TestSupport.login(STAFF, PW);
		// 8:30 is before the 9:00 start, so the row shows the early image.
		assertEquals("打卡成功", punch(TODAY, 8, 30, MAC));
		ListView list = attendance.findViewById(R.id.attendance_listview);
		await(() -> "08:30".equals(text(row(list, 0), R.id.daka_actual_time)));
		assertImage(R.drawable.bg_daka_tiqian, row(list, 0));
		// 19:00 is after the 18:00 end. Punching the same rule again needs confirmation, then
		// shows the late image, and the record's kaoqin_ab_type becomes 30.
		at(TODAY, 19, 0);
		row(list, 0).findViewById(R.id.daka_btn_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要重复打卡？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "19:00".equals(text(row(list, 0), R.id.daka_actual_time)));
		assertImage(R.drawable.bg_daka_yanhou, row(list, 0));
		assertEquals("30", record(TODAY).kaoqin_ab_type);
	}

	// 两条规则：打第一条时告诉服务器不是最后一条，打最后一条时是
	@Test
	public void punchTellsWhetherRuleIsLast() {
		prepare(TODAY);
		// Adds a second rule, 19:00-21:00, so the staff has two rules to punch.
		post(session(COM), "opr_type", "com_admin_kaoqin_rule_regular_add", "title", DataFormatUtil.dataFormat("加班"),
				"left_time", "19:0", "right_time", "21:0");
		// Synchronized because the handler fills it while the test's await reads it.
		List<String> isLast = Collections.synchronizedList(new ArrayList<String>());
		// Replaces the punch handler so every request succeeds and only its is_last field is
		// recorded.
		AttendanceServer.register("kaoqin_do", r -> {
			isLast.add(r.get("is_last"));
			return AttendanceServer.success();
		});
		TestSupport.login(STAFF, PW);
		assertEquals("打卡成功", punch(TODAY, 8, 30, MAC));
		// Punches rule index 1 directly, without clicking its row; the recorded order must be "0"
		// then "1".
		attendance.dakaFuntion(1);
		await(() -> isLast.size() == 2);
		assertEquals(Arrays.asList("0", "1"), isLast);
	}

	// 打开考勤页后在别处打了卡，刷新后这条规则只能重复打卡（先确认）
	@Test
	public void refreshAfterPunchElsewhereAsksToRepeat() {
		prepare(TODAY);
		TestSupport.login(STAFF, PW);
		// Clock and Wi-Fi are set before opening the first page so its rules load.
		at(TODAY, 8, 30);
		wifi(MAC);
		AttendanceActivity first = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		ListView list = first.findViewById(R.id.attendance_listview);
		await(() -> items(list) > 0);
		// punch opens a second AttendanceActivity; the punch made there is the one done elsewhere.
		assertEquals("打卡成功", punch(TODAY, 8, 30, MAC));
		// Reloading the first page must show 08:30 and turn its button into a repeat punch.
		first.onRefresh();
		await(() -> "08:30".equals(text(row(list, 0), R.id.daka_actual_time)));
		row(list, 0).findViewById(R.id.daka_btn_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要重复打卡？", shadowOf(confirm).getMessage().toString());
	}

	// 本周、往周、异常各页取下（离开界面）后才到的回复：不再处理
	@Test
	public void queryRepliesAfterLeavingAreDropped() throws Exception {
		prepare(TODAY);
		TestSupport.login(STAFF, PW);
		AttendQueryActivity2 query = Robolectric.buildActivity(AttendQueryActivity2.class).setup().get();
		// The three pages are added by tag without a container, and executing the transaction
		// makes them send their requests.
		BaseFragment[] pages = { new ThisWeekFragment(), new HistoryFragment(), new ExceptionFragment() };
		FragmentTransaction ft = query.getSupportFragmentManager().beginTransaction();
		for (BaseFragment f : pages) {
			ft.add(f, f.getClass().getSimpleName());
		}
		ft.commit();
		query.getSupportFragmentManager().executePendingTransactions(); // 各页发出请求
		ft = query.getSupportFragmentManager().beginTransaction();
		// Removed before any reply arrives.
		for (BaseFragment f : pages) {
			ft.remove(f);
		}
		ft.commit();
		query.getSupportFragmentManager().executePendingTransactions(); // 回复到之前取下
		// The message codes each page's handler is waited on, in page order.
		int[] what = { 818, 818, 819 };
		for (int i = 0; i < pages.length; i++) {
			replied(pages[i], what[i]);
		}
		// Idling now delivers the queued replies to the removed pages; the test passes if handling
		// them throws nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 不在公司 WiFi 上打卡：服务器拒绝并说明，不记打卡
	@Test
	public void punchOffCompanyWifiIsRefused() {
		prepare(TODAY);
		TestSupport.login(STAFF, PW);
		// A BSSID other than MAC: the server refuses with this message and actual_kaoqin_time
		// stays "".
		assertEquals("请连接公司WiFi打卡", punch(TODAY, 9, 30, "11:22:33:44:55:66"));
		assertEquals("", record(TODAY).actual_kaoqin_time);
	}

	// 查询：本周、往前一周的打卡，当月的异常（提前、未打卡）；旧的查询页显示同样的数据
	@Test
	public void queryShowsWeeksAndExceptions() {
		LocalDate joined = TODAY.minusDays(7);
		// Joining a week ago gives a previous week to page back to. The punch on that day at 8:00
		// is early, and today's at 12:00 is normal.
		prepare(joined);
		TestSupport.login(STAFF, PW);
		assertEquals("打卡成功", punch(joined, 8, 0, MAC));
		assertEquals("打卡成功", punch(TODAY, 12, 0, MAC));
		at(TODAY, 12, 30);
		AttendQueryActivity2 query = Robolectric.buildActivity(AttendQueryActivity2.class).setup().get();
		ViewGroup pages = query.findViewById(R.id.tab_content);
		ListView week = list(pages, 0);
		// This week lists Monday through today, e.g. 3 items on a Wednesday.
		await(() -> items(week) == TODAY.getDayOfWeek().getValue());
		// Copied so the previous week's rows can be merged in.
		Map<String, TextView> shown = new HashMap<String, TextView>(punches(week, R.id.date));

		RadioGroup tabs = query.findViewById(R.id.tabs_rg);
		tabs.getChildAt(1).performClick();
		ListView history = list(pages, 1);
		await(() -> items(history) == TODAY.getDayOfWeek().getValue());
		// The history page starts on the current week; this control pages back one week.
		pages.getChildAt(1).findViewById(R.id.date_tv_left).performClick();
		// Example: on a Wednesday (3), joined is last Wednesday, and that week lists Wednesday to
		// Sunday, 5 days = 8 - 3.
		int lastWeek = 8 - TODAY.getDayOfWeek().getValue(); // 加入那天到那周周日
		await(() -> items(history) == lastWeek && punches(history, R.id.date).containsKey(joined.toString()));
		shown.putAll(punches(history, R.id.date));
		assertMark("12:00", R.color.zhengchang, shown.get(TODAY.toString()));
		// Yesterday has no punch; the merged map covers it even when yesterday falls in the
		// previous week.
		assertMark("", R.color.wei_daka, shown.get(TODAY.minusDays(1).toString()));
		assertMark("08:00", R.color.tiqian_daka, shown.get(joined.toString()));

		tabs.getChildAt(2).performClick();
		ListView exceptions = list(pages, 2);
		List<String> expected = new ArrayList<String>(); // 当月、今天之前的异常，日期倒序
		// Every day before today back to joined is abnormal (missed, or early on joined), but the
		// list stays within the month. E.g. on the 3rd, only the 2nd and the 1st.
		for (LocalDate d = TODAY.minusDays(1); !d.isBefore(joined) && d.getMonth() == TODAY.getMonth(); d = d.minusDays(1)) {
			expected.add(d.toString());
		}
		await(() -> dates(exceptions, R.id.my_kaoqin_exception_list_date).equals(expected));

		AttendQueryActivity old = Robolectric.buildActivity(AttendQueryActivity.class).setup().get();
		ViewPager pager = old.findViewById(R.id.container);
		ListView oldWeek = list(pager, 0);
		await(() -> dates(oldWeek, R.id.date).equals(dates(week, R.id.date)));
		// The old screen uses a ViewPager; tab_three shows the exceptions page, which is page 2.
		old.findViewById(R.id.tab_three).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView oldExceptions = list(pager, 2);
		await(() -> dates(oldExceptions, R.id.my_kaoqin_exception_list_date).equals(expected));
	}

	// 解释异常：空的解释不发；发出后等审批人审批（已解释），再打开能读回解释
	@Test
	public void explainExceptionWaitsForApprover() {
		prepare(TODAY);
		TestSupport.login(STAFF, PW);
		// 19:00 is after the 18:00 end, so today's record is a late exception.
		assertEquals("打卡成功", punch(TODAY, 19, 0, MAC));
		at(TODAY, 19, 30);
		AttendQueryActivity2 query = Robolectric.buildActivity(AttendQueryActivity2.class).setup().get();
		((RadioGroup) query.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
		// Child 1 here, not 2 as in queryShowsWeeksAndExceptions, because the history tab was
		// never opened.
		ListView exceptions = list(query.findViewById(R.id.tab_content), 1);
		await(() -> items(exceptions) == 1);
		assertEquals("未解释", text(row(exceptions, 0), R.id.my_kaoqin_exception_list_type));

		KaoqinExceptionDetailActivity detail = openDetail(query, exceptions);
		assertEquals("延后打卡", text(detail.getWindow().getDecorView(), R.id.employee_approve_kaoxing_detail_kaoqinleixing));
		View send = detail.findViewById(R.id.right_tv);
		assertEquals("解释", ((TextView) send).getText().toString());
		send.performClick();
		// An empty explanation is refused with a toast and the page stays open.
		assertEquals("解释不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.employee_approve_kaoxing_detail_descrition)).setText("路上堵车");
		send.performClick();
		await(() -> detail.isFinishing());
		// Sending stores the text and sets kaoqin_ab_approve_prog to 20, shown as 已解释.
		assertEquals("20", record(TODAY).kaoqin_ab_approve_prog);
		assertEquals("路上堵车", record(TODAY).explain_description);

		// Delivers the detail's result so the query page reloads its exceptions list.
		shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivityForResult().intent,
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		await(() -> items(exceptions) == 1 && text(row(exceptions, 0), R.id.my_kaoqin_exception_list_type).equals("已解释"));
		KaoqinExceptionDetailActivity again = openDetail(query, exceptions);
		EditText explain = again.findViewById(R.id.employee_approve_kaoxing_detail_descrition);
		await(() -> explain.getText().toString().equals("路上堵车"));
		// Reopened with an explanation on file, the send button reads 更新.
		assertEquals("更新", text(again.getWindow().getDecorView(), R.id.right_tv));
	}

	// 等 fragment 的处理器收到 what 的回复（进了主线程的消息队列，还没处理）
	static void replied(BaseFragment page, int what) throws Exception {
		// Reads the fragment's private handler by reflection. It polls hasMessages every 10 ms for
		// up to 10 seconds and fails with 等待超时, leaving the message unprocessed.
		Field f = page.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(page);
		long end = System.currentTimeMillis() + 10000;
		while (!h.hasMessages(what)) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// 点异常列表第一项，打开它启动的异常详情
	static KaoqinExceptionDetailActivity openDetail(Activity query, ListView exceptions) {
		// Position 1, because position 0 is the list header.
		exceptions.performItemClick(row(exceptions, 0), 1, 1);
		// Peek leaves the intent queued for the later getNextStartedActivityForResult.
		return TestSupport.start(shadowOf(query).peekNextStartedActivityForResult().intent);
	}

	// 第 i 个打开的查询页（fragment）里的列表
	static ListView list(ViewGroup pages, int i) {
		// Pages attach to the container as they are shown, so this waits until child i exists.
		await(() -> pages.getChildCount() > i);
		return pages.getChildAt(i).findViewById(R.id.kaoqin_query_listview);
	}

	// 列表各项：显示的日期 → 那天（第一条规则）的打卡时间
	static Map<String, TextView> punches(ListView list, int dateId) {
		// Insertion order keeps rows in display order for dates; a repeated date keeps the later
		// row's view.
		Map<String, TextView> m = new LinkedHashMap<String, TextView>();
		for (int i = 0; i < items(list); i++) {
			View v = row(list, i);
			m.put(text(v, dateId), (TextView) v.findViewById(R.id.time_tv));
		}
		return m;
	}

	static List<String> dates(ListView list, int dateId) {
		return new ArrayList<String>(punches(list, dateId).keySet());
	}

	// 打卡时间与它的底色（考勤类型）
	static void assertMark(String time, int color, TextView tv) {
		assertEquals(time, tv.getText().toString());
		// The background must be a ColorDrawable whose color equals the resource color.
		assertEquals(tv.getResources().getColor(color), ((ColorDrawable) tv.getBackground()).getColor());
	}

	// ===查看=============================
	// 服务器上员工某天的考勤记录
	static StaffOps.Record record(LocalDate day) {
		// Returns the first record whose date equals the day's ISO text, or null when the staff
		// has no record that day.
		for (StaffOps.Record k : TestSupport.server().model.<StaffOps.Record>list("kaoqin_records")) {
			if (k.date.equals(day.toString())) {
				return k;
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void assertImage(int drawable, View row) {
		ImageView iv = row.findViewById(R.id.daka_yichang_img);
		// Compares the resource id the shadow recorded when the image's drawable was created.
		assertEquals(drawable, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	// ===准备=============================
	// 服务器的“现在”：day 的 h:m
	static void at(LocalDate day, int h, int m) {
		// A fixed clock in the local zone. StaffOps.clock is static, so it stays until another
		// at() or tearDown.
		StaffOps.clock = Clock.fixed(day.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	// 公司、员工账号、公司 WiFi、规律考勤 9:00-18:00，邀请员工，员工在 joined 这天接受
	static void prepare(LocalDate joined) {
		// The company is registered with 0 and the staff with 1 as the last argument.
		TestSupport.register(COM, PW, 0);
		TestSupport.register(STAFF, PW, 1);
		String[] com = session(COM);
		post(com, "opr_type", "com_admin_wifi_device_add", "macip", MAC, "wifiname", DataFormatUtil.dataFormat("kafei"));
		post(com, "opr_type", "com_admin_kaoqin_rule_regular_add", "title", DataFormatUtil.dataFormat("上班"),
				"left_time", "9:0", "right_time", "18:0");
		post(com, "opr_type", "com_admin_staff_group_staff_add", "login_email", STAFF, "staff_id", "001");
		// The staff just added is the company's first and only one; its staff_db_id is needed to
		// accept the invitation.
		String staffDbId = post(com, "opr_type", "com_admin_staff_group_staff_get").getAsJsonArray("staff").get(0)
				.getAsJsonObject().get("staff_db_id").getAsString();
		// Pinning the clock before accepting makes joined the staff's join day, so query pages
		// start from it.
		at(joined, 7, 0);
		post(session(STAFF), "opr_type", "staff_invite_feedback", "staff_db_id", staffDbId, "invite_prog", "20",
				"isactive", "1", "isfirstaccept", "1");
	}

	// 登录，返回会话字段
	static String[] session(String email) {
		// The bare post fetches a fresh ACCESS_SESS for the login request. Unlike LeaveTest's
		// join, it does not accept an invitation.
		JsonObject o = TestSupport.post("ACCESS_SESS", TestSupport.post().get("ACCESS_SESS").getAsString(),
				"opr_type", "login", "login_email", email, "password", DataFormatUtil.dataFormat(PW));
		String[] keys = { "ACCESS_SESS", "LOGIN_SESS", "LOGIN_TYPE", "USER_NAME", "OPR_ID" };
		// Five key/value pairs, ten entries.
		String[] s = new String[10];
		for (int i = 0; i < 5; i++) {
			s[2 * i] = keys[i];
			s[2 * i + 1] = o.get(keys[i]).getAsString();
		}
		return s;
	}

	static JsonObject post(String[] session, String... fields) {
		String[] all = new String[session.length + fields.length];
		System.arraycopy(session, 0, all, 0, session.length);
		System.arraycopy(fields, 0, all, session.length, fields.length);
		JsonObject o = TestSupport.post(all);
		// A reply that is not "success" fails setup at once, with the reply as the message.
		assertEquals(o.toString(), "success", o.get("result").getAsString());
		return o;
	}

	// 手机连着 BSSID 为 mac 的 WiFi
	static void wifi(String mac) {
		// Installs a shadow WifiInfo with this BSSID as the app WifiManager's connection info.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(mac);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(info);
	}

	// 列表第 i 项（XListView 第 0 行是头部）的视图，用列表自己的适配器生成
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static int items(ListView list) {
		ListAdapter a = list.getAdapter();
		// Example: two rules plus the header and the footer give getCount 4, so 2 items.
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The page opened by the last punch, kept so tests can click its rows afterwards.
	 */
	AttendanceActivity attendance;

	// 服务器时间 day h:m、连着 mac 的 WiFi，打开考勤页点第一条规则的打卡，返回提示
	String punch(LocalDate day, int h, int m, String mac) {
		at(day, h, m);
		wifi(mac);
		attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		ListView list = attendance.findViewById(R.id.attendance_listview);
		await(() -> items(list) > 0);
		// Counting toasts first makes the wait need a new toast, so an earlier toast with the same
		// text cannot satisfy it.
		int toasts = ShadowToast.shownToastCount();
		row(list, 0).findViewById(R.id.daka_btn_layout).performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}
}
