/*
 * Robolectric tests that drive the employee leave screens and the approver's list against the
 * in-process test server. setUp resets the server and registers a company and two staff. It adds B
 * as A's approver and an 8:00-9:00 rule, then logs both staff in through join, which keeps their
 * session fields in a and b. Tests seed data through post and ask with those sessions, then log in
 * through the UI with app and build screens with tab. open clicks a row and starts its detail
 * page, and back hands the result to the list so it reloads. Assertions read both the views and
 * the server model.
 */
package com.brideza.kafeiattendance.employee;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;
import com.google.gson.JsonObject;

import kafei.server.LeaveOps.Leave;
import kafei.server.StaffOps.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 员工的请假、请假记录与审批（审批人看请假与考勤异常解释）
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	/**
	 * The company and both staff are registered with PW, and join sends it formatted by
	 * DataFormatUtil.
	 */
	private static final String PW = "123456", A = "a@kafei.cn", B = "b@kafei.cn";
	/**
	 * Expected dates are built with LocalDate.toString, so they are compared with the server's
	 * fields as ISO text.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	// 服务器上的会话字段（员工另有 com_id、staff_db_id）：A 请假，B 是 A 的审批人
	private String[] a, b;

	@Before
	public void setUp() {
		// Resetting first makes each test start with an empty model, which lets tests read
		// leaves().get(0) as the only or oldest leave.
		TestSupport.server().reset();
		// The company is registered with 0 as the last argument and the staff with 1; join later
		// branches on whether the login reply carries com_id.
		TestSupport.register("co@kafei.cn", PW, 0);
		TestSupport.register(A, PW, 1);
		TestSupport.register(B, PW, 1);
		String[] co = join("co@kafei.cn");
		// B is added with an empty approver, and A is then added naming B, so B's approval list
		// can show A's requests.
		post(co, "opr_type", "com_admin_staff_group_staff_add", "login_email", B, "approve_USER_NAME", "");
		post(co, "opr_type", "com_admin_staff_group_staff_add", "login_email", A, "approve_USER_NAME", B);
		// This rule's times come back as "08:00-09:00" in approverRefusesExplainedException.
		post(co, "opr_type", "com_admin_kaoqin_rule_regular_add", "left_time", "8:00", "right_time", "9:00");
		// The staff log in only after the company has added them, so join can find their
		// invitation through staff_get_comgroup.
		a = join(A);
		b = join(B);
	}

	// 准备：登录服务器；员工接受公司的邀请。返回会话字段
	private static String[] join(String email) {
		// The first bare post obtains a fresh ACCESS_SESS, which the login request must carry.
		JsonObject s = TestSupport.post("ACCESS_SESS", TestSupport.post().get("ACCESS_SESS").getAsString(),
				"opr_type", "login", "login_email", email, "password", DataFormatUtil.dataFormat(PW));
		List<String> f = new ArrayList<String>();
		// Flattens the five session fields into key/value pairs, which post puts in front of every
		// later request.
		for (String k : new String[] { "ACCESS_SESS", "LOGIN_SESS", "LOGIN_TYPE", "USER_NAME", "OPR_ID" }) {
			f.addAll(Arrays.asList(k, s.get(k).getAsString()));
		}
		// With no com_id in the reply, the first company from staff_get_comgroup is taken and its
		// com_id and staff_db_id are appended, so later staff requests carry them.
		if (!s.has("com_id")) {
			JsonObject c = post(f.toArray(new String[0]), "opr_type", "staff_get_comgroup")
					.getAsJsonArray("company").get(0).getAsJsonObject();
			f.addAll(Arrays.asList("com_id", c.get("com_id").getAsString(), "staff_db_id", c.get("staff_db_id").getAsString()));
			// Accepts the invitation (invite_prog 20, isactive 1) with the already extended
			// fields.
			post(f.toArray(new String[0]), "opr_type", "staff_invite_feedback", "invite_prog", "20", "isactive", "1");
		}
		return f.toArray(new String[0]);
	}

	/**
	 * Every setup request goes through here, so a reply whose result is not "success" fails at
	 * once, with the whole reply as the message, instead of a later await timing out.
	 */
	private static JsonObject post(String[] session, String... fields) {
		List<String> f = new ArrayList<String>(Arrays.asList(session));
		f.addAll(Arrays.asList(fields));
		JsonObject o = TestSupport.post(f.toArray(new String[0]));
		assertEquals(o.toString(), "success", o.get("result").getAsString());
		return o;
	}

	// 准备：A 申请一条请假（to 为最后一天）
	private void ask(LocalDate from, LocalDate to, String reason) {
		// The server keeps an exclusive end date, so one day is added to the last day: ask(TODAY,
		// TODAY, ...) stores to_datetime TODAY+1. Leave type 20 is listed as 事假 in these tests.
		post(a, "opr_type", "leave_askfor_new", "from_datetime", from + "", "to_datetime", to.plusDays(1) + "",
				"leave_type", "20", "description", DataFormatUtil.dataFormat(reason));
	}

	private static List<Leave> leaves() {
		// Reads the server's model directly, so assertions see what was stored rather than what a
		// screen shows.
		return TestSupport.server().model.<Leave>list("leaves");
	}

	// 通过登录界面以某员工登录，等主界面取得企业与员工记录
	private static MainActivity app(String email) {
		// A saved staff_db_id means the main screen has fetched its company records, which screens
		// built later read from SaveUserInfo.
		final MainActivity main = (MainActivity) TestSupport.login(email, PW);
		await(() -> !SaveUserInfo.getInstance(main).getSTAFF_DB_ID().isEmpty());
		return main;
	}

	private static <T extends Activity> T tab(Class<T> cls) {
		// Builds the screen on its own through create, start and resume, outside MainActivity's
		// TabHost.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void pickDate(View tv, LocalDate d) {
		// The click opens a DatePickerDialog. Its month is zero-based, hence getMonthValue() - 1.
		// Idling the main looper after OK lets the date listener update the text view before the
		// caller reads it.
		tv.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 列表的数据行数（不含下拉头、底部）与第 i 行
	private static int rows(ListView lv) {
		// Example: one leave with the pull header and the footer gives getCount 3, so 1 data row.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Adapter position 0 is the header, so data row i sits at i + 1. Passing -1 gives the
		// header, and passing rows(lv) gives the footer.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/**
	 * Joins the texts of the given ids with single spaces, e.g. date, type and state become
	 * "from~to 事假 已申请".
	 */
	private static String text(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	// 点列表第 i 行，启动它打开的详情页
	private static <T extends Activity> T open(Activity list, ListView lv, int i) {
		// Position and id are passed as i + 1 so they match the adapter positions that include the
		// header.
		lv.performItemClick(row(lv, i), i + 1, i + 1);
		// Peek leaves the started intent queued, so back can later take it with
		// getNextStartedActivityForResult.
		return TestSupport.start(shadowOf(list).peekNextStartedActivityForResult().intent);
	}

	// 详情页返回结果后，把结果交给列表页（列表页重新加载）
	private static void back(Activity list, Activity detail, int resultCode) {
		// Waits for the detail page to finish and checks its result code. It then delivers that
		// request's intent and result to the list, which reloads the list.
		await(detail::isFinishing);
		assertEquals(resultCode, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, resultCode,
				shadowOf(detail).getResultIntent());
	}

	// 请假：选类型、结束日期，写说明，提交；服务器存下的结束日期是最后一天的下一天，请假记录页随之刷新
	@Test
	public void askForLeave() {
		app(A);
		// The history list is built before submitting, so waiting for its one row checks that it
		// refreshes after the request.
		final ListView history = tab(DayOffQueryActivity.class).findViewById(R.id.employee_dayoff_list);
		EmployeeDayOffActivity act = tab(EmployeeDayOffActivity.class);
		((Spinner) act.findViewById(R.id.dayoff_spinnser)).setSelection(1);
		// Idling lets the spinner's selection callback run before the date is picked.
		shadowOf(Looper.getMainLooper()).idle();
		// The last day picked is TODAY+2, and the assertion expects TODAY+3, the exclusive end; a
		// new request has leave_approve_prog 10.
		pickDate(act.findViewById(R.id.dayoff_totime), TODAY.plusDays(2));
		((EditText) act.findViewById(R.id.dayoff_miaoshu)).setText("回老家");
		act.findViewById(R.id.right_tv).performClick();
		await(() -> rows(history) == 1);
		assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
		Leave l = leaves().get(0);
		assertEquals(TODAY + " " + TODAY.plusDays(3) + " 20 回老家 10",
				l.from_datetime + " " + l.to_datetime + " " + l.leave_type + " " + l.description + " " + l.leave_approve_prog);
	}

	// 结束早于开始：“日期有误”，不发请求；开始早于今天：先问是否补假，“否”不发，“好的”才发
	@Test
	public void leaveDatesAreChecked() {
		app(A);
		EmployeeDayOffActivity act = tab(EmployeeDayOffActivity.class);
		// An end day before the default start (today) must be refused with a toast and no request.
		pickDate(act.findViewById(R.id.dayoff_totime), TODAY.minusDays(1));
		act.findViewById(R.id.right_tv).performClick();
		assertEquals("日期有误", ShadowToast.getTextOfLatestToast());
		// Start TODAY-2 and end TODAY-1 are valid, but the start is in the past, so a make-up
		// confirmation is asked first.
		pickDate(act.findViewById(R.id.dayoff_fromtime), TODAY.minusDays(2));
		act.findViewById(R.id.right_tv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开始时间小于当前时间,是否提交补假申请？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, leaves().size());
		// The first dialog was declined, so a second click must ask again; only the positive
		// button sends the request, storing to_datetime TODAY.
		act.findViewById(R.id.right_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "请假成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, leaves().size());
		assertEquals(TODAY.minusDays(2) + " " + TODAY, leaves().get(0).from_datetime + " " + leaves().get(0).to_datetime);
	}

	// 请假记录：列出，打开一条未审批的，结束日期框不改就确定不变，改结束日期与说明后更新，列表随之更新
	@Test
	public void historyOpensAndChangesPendingLeave() {
		// The leave is seeded through the API before login, so the history list's first load
		// already shows it.
		ask(TODAY, TODAY, "看病");
		app(A);
		DayOffQueryActivity q = tab(DayOffQueryActivity.class);
		final ListView lv = q.findViewById(R.id.employee_dayoff_list);
		await(() -> rows(lv) == 1);
		int[] ids = { R.id.my_dayoff_list_date, R.id.my_dayoff_list_leixing, R.id.my_dayoff_list_pro };
		// The list shows the inclusive last day, TODAY~TODAY, though the server stores TODAY+1.
		assertEquals(TODAY + "~" + TODAY + " 事假 已申请", text(row(lv, 0), ids));
		DayOffDetailActivity d = open(q, lv, 0);
		final EditText et = d.findViewById(R.id.dayoff_miaoshu);
		await(() -> et.getText().toString().equals("看病"));
		// 结束日期框不改就确定：仍是最后一天
		TextView to = d.findViewById(R.id.dayoff_totime);
		to.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TODAY + "", to.getText().toString());
		// New last day TODAY+1, so the server must store TODAY+2.
		pickDate(to, TODAY.plusDays(1));
		et.setText("看病复查");
		d.findViewById(R.id.right_tv).performClick();
		back(q, d, DayOffDetailActivity.RESULTCODE);
		Leave l = leaves().get(0);
		assertEquals(TODAY + " " + TODAY.plusDays(2) + " 20 看病复查",
				l.from_datetime + " " + l.to_datetime + " " + l.leave_type + " " + l.description);
		// The list reload after back must show the new range.
		await(() -> text(row(lv, 0), ids).equals(TODAY + "~" + TODAY.plusDays(1) + " 事假 已申请"));
	}

	// 点请假记录的下拉头、底部：不打开详情
	@Test
	public void historyHeaderAndFooterOpenNothing() {
		ask(TODAY, TODAY, "看病");
		app(A);
		DayOffQueryActivity q = tab(DayOffQueryActivity.class);
		final ListView lv = q.findViewById(R.id.employee_dayoff_list);
		await(() -> rows(lv) == 1);
		// Clears activities started earlier, so the null check only sees the two clicks below.
		shadowOf(q).clearNextStartedActivities();
		lv.performItemClick(row(lv, -1), 0, 0);
		// With one data row, the footer sits at position 2.
		lv.performItemClick(row(lv, 1), 2, 2);
		assertNull(shadowOf(q).peekNextStartedActivityForResult());
	}

	// 请假的回复没有 result（服务器出错）：提示它的说明，不记请假
	@Test
	public void leaveReplyWithoutResultIsShown() {
		app(A);
		EmployeeDayOffActivity act = tab(EmployeeDayOffActivity.class);
		// The next leave_askfor_new reply has only a comment and no result; the app must toast
		// that comment and nothing is stored.
		TestSupport.server().failNext("leave_askfor_new", "{\"comment\":\"服务器忙\"}");
		act.findViewById(R.id.right_tv).performClick();
		await(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, leaves().size());
	}

	// 只有未审批的请假能删除、修改：已批准的删除被拒（不发请求），详情里不能更新；未审批的删除后从列表消失
	@Test
	public void onlyPendingLeaveCanBeCancelledOrChanged() {
		ask(TODAY, TODAY, "看病");
		ask(TODAY.plusDays(1), TODAY.plusDays(1), "办事");
		// B approves the second leave (TODAY+1) with approve_prog 30, which the lists show as 已批准.
		post(b, "opr_type", "approve_leave_check_doapprove", "leave_id", leaves().get(1).leave_id, "approve_prog", "30");
		app(A);
		DayOffQueryActivity q = tab(DayOffQueryActivity.class);
		final ListView lv = q.findViewById(R.id.employee_dayoff_list);
		await(() -> rows(lv) == 2);
		// 按开始日期从近到远：第 0 行是已批准的
		assertEquals("已批准", text(row(lv, 0), R.id.my_dayoff_list_pro));
		((SwipeMenuLayout) row(lv, 0)).getMenuView().getChildAt(0).performClick();
		assertEquals("只有未批示的才能删除", ShadowToast.getTextOfLatestToast());
		DayOffDetailActivity d = open(q, lv, 0);
		// An approved leave's detail hides the submit button, so it cannot be updated.
		assertEquals(View.GONE, d.findViewById(R.id.right_tv).getVisibility());
		assertEquals("已批准", text(d.getWindow().getDecorView(), R.id.dayoff_detail_proname));
		((SwipeMenuLayout) row(lv, 1)).getMenuView().getChildAt(0).performClick();
		await(() -> rows(lv) == 1);
		assertEquals(1, leaves().size());
		assertEquals("30", leaves().get(0).leave_approve_prog);
	}

	// 审批人看到 A 的请假，批准；A 的请假记录显示已批准
	@Test
	public void approverApprovesLeaveAndRequesterSeesIt() {
		ask(TODAY, TODAY, "看病");
		app(B);
		EmployeeApproveActivity list = tab(EmployeeApproveActivity.class);
		final ListView lv = list.findViewById(R.id.employee_approve_listView);
		await(() -> rows(lv) == 1);
		// An approver's row shows the requester's email, the leave type and its state.
		assertEquals(A + " 事假 已申请", text(row(lv, 0),
				R.id.my_approve_list_name, R.id.my_approve_list_leixing, R.id.my_approve_list_shenpi));
		ApproveQingDetailActivity d = open(list, lv, 0);
		final EditText et = d.findViewById(R.id.employee_approve_qingjia_detail_descrition);
		await(() -> et.getText().toString().equals("看病"));
		d.findViewById(R.id.employee_approve_qingjia_detail_btn_commit).performClick();
		// The commit button approves: the leave's prog becomes 30 and the row reads 已批准.
		back(list, d, ApproveQingDetailActivity.RESULTCODE);
		assertEquals("30", leaves().get(0).leave_approve_prog);
		await(() -> text(row(lv, 0), R.id.my_approve_list_shenpi).equals("已批准"));
		// Logging in as A replaces the saved session, so the history screen built next loads A's
		// leaves.
		app(A);
		DayOffQueryActivity q = tab(DayOffQueryActivity.class);
		final ListView mine = q.findViewById(R.id.employee_dayoff_list);
		await(() -> rows(mine) == 1);
		assertEquals("已批准", text(row(mine, 0), R.id.my_dayoff_list_pro));
	}

	// 审批人看到 A 对未打卡的解释，拒绝
	@Test
	public void approverRefusesExplainedException() {
		// The first rule_record cell of kaoqin_info supplies the kaoqin_id and actual_kaoqin_id
		// that the explanation must reference.
		JsonObject cell = post(a, "opr_type", "kaoqin_info").getAsJsonArray("rule_record").get(0).getAsJsonObject();
		post(a, "opr_type", "kaoqin_abnormal_explain", "kaoqin_date", TODAY + "",
				"kaoqin_id", cell.get("kaoqin_id").getAsString(), "actual_kaoqin_id", cell.get("actual_kaoqin_id").getAsString(),
				"explain_description", DataFormatUtil.dataFormat("忘带手机"));
		app(B);
		EmployeeApproveActivity list = tab(EmployeeApproveActivity.class);
		final ListView lv = list.findViewById(R.id.employee_approve_listView);
		await(() -> rows(lv) == 1);
		assertEquals("考勤解释时间： " + A + " 未打卡 已解释", text(row(lv, 0), R.id.my_approve_list_showtimename,
				R.id.my_approve_list_name, R.id.my_approve_list_leixing, R.id.my_approve_list_shenpi));
		ApproveKaoDetailActivity d = open(list, lv, 0);
		final EditText et = d.findViewById(R.id.employee_approve_kaoxing_detail_descrition);
		await(() -> et.getText().toString().equals("忘带手机"));
		assertEquals("08:00-09:00", text(d.getWindow().getDecorView(), R.id.employee_approve_kaoxing_detail_kaoqintime));
		// Rejecting sets the record's kaoqin_ab_approve_prog to 30, and the approver's row then
		// reads 已拒绝.
		d.findViewById(R.id.employee_approve_kaoxing_detail_btn_reject).performClick();
		back(list, d, ApproveKaoDetailActivity.RESULTCODE);
		Record k = TestSupport.server().model.<Record>list("kaoqin_records").get(0);
		assertEquals("30", k.kaoqin_ab_approve_prog);
		await(() -> text(row(lv, 0), R.id.my_approve_list_shenpi).equals("已拒绝"));
	}

	// 只有公司为员工选定的审批人看得到他的申请：申请人自己的审批列表是空的
	@Test
	public void onlyTheChosenApproverSeesRequests() {
		ask(TODAY, TODAY, "看病");
		app(A);
		final EmployeeApproveActivity list = tab(EmployeeApproveActivity.class);
		final TextView state = list.findViewById(R.id.default_text);
		// A is not their own approver, so the screen settles on its empty-state text and the list
		// stays without rows.
		await(() -> state.getText().toString().equals(list.getString(R.string.default_text)));
		assertEquals(0, rows((ListView) list.findViewById(R.id.employee_approve_listView)));
	}
}
