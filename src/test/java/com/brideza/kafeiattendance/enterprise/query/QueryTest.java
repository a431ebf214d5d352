/*
 * Robolectric tests of the company query screen showing one staff member's punch records and leave
 * requests. setUp fixes the server clock in StaffOps to 9:05 today. prepare then builds the data
 * with direct server requests, not the UI: a company with a WiFi device and a rule, a staff member
 * invited and accepted, one punch and one leave request. Each test logs in as the company, opens
 * the first staff entry and checks the week punch tab and the month leave tab. tearDown restores
 * the clock because the field is static.
 */
package com.brideza.kafeiattendance.enterprise.query;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.google.gson.JsonObject;

import kafei.server.StaffOps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	/**
	 * LocalDate.toString gives the ISO yyyy-MM-dd text that the record and leave rows show.
	 */
	private final String today = LocalDate.now().toString();

	@Before
	public void setUp() {
		TestSupport.server().reset();
		// 服务器的“现在”：今天 9:05
		ZoneId zone = ZoneId.systemDefault();
		// With the clock fixed, the punch made in prepare is recorded at 09:05, the time asserted
		// in the record cell.
		StaffOps.clock = Clock.fixed(LocalDate.now().atTime(9, 5).atZone(zone).toInstant(), zone);
		prepare();
	}

	@After
	public void tearDown() {
		// StaffOps.clock is static, so without this reset a fixed clock would leak into later
		// tests.
		StaffOps.clock = Clock.systemDefaultZone();
	}

	// 公司查询员工：选员工，看本周打卡记录与本月请假记录
	@Test
	public void companySeesStaffPunchesAndLeave() {
		QueryDatailActivity detail = openDetail();
		// The title is the staff member's login email followed by the record suffix.
		assertEquals("s@kafei.cn-考勤记录", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

		ListView lv = tab(detail, "tab1").findViewById(R.id.my_lv);
		// The list turns visible once the loaded records are shown.
		await(() -> lv.getVisibility() == View.VISIBLE);
		View day = rows(lv).getView(0, null, lv);
		assertEquals(today, ((TextView) day.findViewById(R.id.record_date)).getText().toString());
		LinearLayout cells = day.findViewById(R.id.record_ll);
		// One punch today gives one time cell in today's row.
		assertEquals(1, cells.getChildCount());
		assertEquals("09:05", ((TextView) cells.getChildAt(0).findViewById(R.id.time_tv)).getText().toString());

		ListView leave = tab(detail, "tab2").findViewById(R.id.my_lv);
		await(() -> leave.getVisibility() == View.VISIBLE);
		assertEquals(1, rows(leave).getCount());
		View row = rows(leave).getView(0, null, leave);
		// The leave was sent with tomorrow as to_datetime, but the row shows today~today, one day
		// before the sent end.
		assertEquals(today + "~" + today, ((TextView) row.findViewById(R.id.my_dayoff_list_date)).getText().toString());
		assertEquals("事假", ((TextView) row.findViewById(R.id.my_dayoff_list_leixing)).getText().toString());
		assertEquals("已申请", ((TextView) row.findViewById(R.id.my_dayoff_list_pro)).getText().toString());
	}

	// 翻到上一周、上个月：加入前没有记录；翻回来又有
	@Test
	public void earlierWeekAndMonthAreEmpty() {
		QueryDatailActivity detail = openDetail();
		// Both tabs follow the same flow: tab1 pages by week of punches, tab2 by month of leave.
		for (String tag : new String[] { "tab1", "tab2" }) {
			Activity a = tab(detail, tag);
			ListView lv = a.findViewById(R.id.my_lv);
			TextView text = a.findViewById(R.id.default_text);
			// Waiting for the default text means the empty earlier period has finished loading, so
			// the hidden list and zero rows can be checked.
			String done = a.getString(R.string.default_text);
			await(() -> lv.getVisibility() == View.VISIBLE);
			// Left arrow: the previous week or month, which holds no records.
			a.findViewById(R.id.left_iv).performClick();
			await(() -> text.getText().toString().equals(done));
			assertEquals(View.GONE, lv.getVisibility());
			assertEquals(0, rows(lv).getCount());
			// Right arrow back to the current period, where the one record shows again.
			a.findViewById(R.id.right_iv).performClick();
			await(() -> lv.getVisibility() == View.VISIBLE);
			assertEquals(1, rows(lv).getCount());
		}
	}

	// 公司登录，在查询页选第一个员工，打开他的记录页
	private QueryDatailActivity openDetail() {
		Activity main = TestSupport.login("c@kafei.cn", "123456");
		TabHost host = main.findViewById(R.id.tabhost);
		// tab6 is the query tab; its activity is built from the tab's content intent.
		EnterpriseQuery query = TestSupport.start(shadowOf(shadowOf(host).getSpecByTag("tab6")).getContentAsIntent());
		ListView lv = query.findViewById(R.id.listView);
		await(() -> lv.getVisibility() == View.VISIBLE);
		// Position 1, not 0, because the list has a header row in front of the staff rows.
		lv.performItemClick(null, 1, 0);
		return TestSupport.start(shadowOf(query).getNextStartedActivity());
	}

	private static Activity tab(Activity a, String tag) {
		TabHost host = a.findViewById(R.id.tabhost);
		return TestSupport.start(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
	}

	// 列表的行（去掉下拉刷新的头尾）
	private static ListAdapter rows(ListView lv) {
		// Unwraps the header/footer adapter, so index 0 is the first real row and the count leaves
		// the extra rows out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	// 准备：公司有 WiFi 与考勤规则，员工受邀加入，今天打了卡并请了一天事假
	private void prepare() {
		TestSupport.register("c@kafei.cn", "123456", 0);
		TestSupport.register("s@kafei.cn", "123456", 1);
		String[] com = session("c@kafei.cn");
		// The device address is sent in lower case here; the punch below sends the same address in
		// upper case.
		post(com, "opr_type", "com_admin_wifi_device_add", "macip", "aa:bb:cc:dd:ee:ff",
				"wifiname", DataFormatUtil.dataFormat("kafei"), "nickname", "", "pos", "");
		// An empty kaoqin_id asks for a new rule; its kaoqin_type 10 matches the one the punch
		// sends.
		post(com, "opr_type", "com_admin_kaoqin_rule_regular_add", "kaoqin_id", "",
				"title", DataFormatUtil.dataFormat("上班"), "left_time", "9:00", "right_time", "18:00", "kaoqin_type", "10");
		post(com, "opr_type", "com_admin_staff_group_staff_add", "login_email", "s@kafei.cn",
				"staff_id", "007", "approve_USER_NAME", "", "invite_words", "");
		// The new rule's id is read from the first entry of the list reply, so the punch can name
		// it.
		String kaoqin_id = post(com, "opr_type", "com_admin_kaoqin_rule_regular_list_get")
				.getAsJsonArray("rule").get(0).getAsJsonObject().get("kaoqin_id").getAsString();

		String[] staff = session("s@kafei.cn");
		// The staff member's first company entry supplies com_id and staff_db_id for the requests
		// that follow.
		JsonObject c = post(staff, "opr_type", "staff_get_comgroup").getAsJsonArray("company").get(0).getAsJsonObject();
		String com_id = c.get("com_id").getAsString();
		String staff_db_id = c.get("staff_db_id").getAsString();
		// Answers the invitation before the punch and the leave request are sent.
		post(staff, "opr_type", "staff_invite_feedback", "staff_db_id", staff_db_id,
				"invite_prog", "20", "isactive", "1", "isfirstaccept", "1");
		post(staff, "opr_type", "kaoqin_do", "com_id", com_id, "staff_db_id", staff_db_id,
				"wifi_macip", "AA:BB:CC:DD:EE:FF", "kaoqin_id", kaoqin_id, "kaoqin_type", "10");
		// A one-day leave from today to tomorrow; leave_type 20 is shown as 事假 in the leave tab.
		post(staff, "opr_type", "leave_askfor_new", "com_id", com_id, "staff_db_id", staff_db_id,
				"from_datetime", today, "to_datetime", LocalDate.now().plusDays(1).toString(),
				"leave_type", "20", "description", DataFormatUtil.dataFormat("家里有事"));
	}

	// 直接登录（只为准备数据），返回会话字段
	private static String[] session(String email) {
		// An empty request first returns a new ACCESS_SESS, which the login request must carry.
		String access = TestSupport.post().get("ACCESS_SESS").getAsString();
		JsonObject s = TestSupport.post("ACCESS_SESS", access, "opr_type", "login", "login_email", email,
				"password", DataFormatUtil.dataFormat("123456"));
		String[] f = { "ACCESS_SESS", "LOGIN_SESS", "LOGIN_TYPE", "USER_NAME", "OPR_ID" };
		// out alternates name and value for the five session fields, 10 entries in all: out[0] is
		// "ACCESS_SESS", out[1] its value, and so on.
		String[] out = new String[10];
		for (int i = 0; i < 5; i++) {
			out[2 * i] = f[i];
			out[2 * i + 1] = s.get(f[i]).getAsString();
		}
		return out;
	}

	private static JsonObject post(String[] session, String... fields) {
		// Session pairs go first, then the operation fields, making one flat name/value list for
		// TestSupport.post.
		String[] all = new String[session.length + fields.length];
		System.arraycopy(session, 0, all, 0, session.length);
		System.arraycopy(fields, 0, all, session.length, fields.length);
		JsonObject answer = TestSupport.post(all);
		// On failure the whole reply JSON is the assertion message, so the server's comment shows
		// in the test output.
		assertEquals(answer.toString(), "success", answer.get("result").getAsString());
		return answer;
	}
}
