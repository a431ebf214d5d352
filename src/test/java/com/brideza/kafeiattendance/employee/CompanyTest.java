/*
 * Exercises the staff side of company membership against the server. A staff account is registered
 * before each test. Companies are registered, and optionally invite the staff account, through
 * direct post() calls. The app is then driven from the staff main screen's tab7 into
 * EnterpriseListActivity. Rows are read by asking the list adapter for the view at position i+1,
 * which skips the pull-down header. Detail and join screens report back to the list through
 * receiveResult, and each change is confirmed by waiting for the list's rows to reach an expected
 * state.
 */
package com.brideza.kafeiattendance.employee;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.employee.addfirm.AddFirmActivity;
import com.brideza.kafeiattendance.enterprise.staff.two_code.ScanTwoCodeActivity;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// 员工的企业：邀请列表、接受/拒绝/退出、申请加入（邮箱或扫码）
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	private static final String STAFF = "staff@example.com";

	@Before
	public void setUp() {
		TestSupport.server().reset();
		// Every account here uses the password "123456", which list() and company() log in with.
		TestSupport.register(STAFF, "123456", 1);
	}

	// 前提：注册公司 company，邀请员工（工号 007）；返回公司的 com_id
	private static String company(String company, boolean invite) {
		TestSupport.register(company, "123456", 0);
		String access = TestSupport.post().get("ACCESS_SESS").getAsString();
		// Logs the company in over HTTP to get LOGIN_SESS, LOGIN_TYPE, USER_NAME and OPR_ID; the
		// invite request must send these back along with the same ACCESS_SESS.
		JsonObject s = TestSupport.post("ACCESS_SESS", access, "opr_type", "login", "login_email", company,
				"password", DataFormatUtil.dataFormat("123456"));
		if (invite) {
			TestSupport.post("ACCESS_SESS", access, "LOGIN_SESS", s.get("LOGIN_SESS").getAsString(),
					"LOGIN_TYPE", s.get("LOGIN_TYPE").getAsString(), "USER_NAME", s.get("USER_NAME").getAsString(),
					"OPR_ID", s.get("OPR_ID").getAsString(), "opr_type", "com_admin_staff_group_staff_add",
					"login_email", STAFF, "staff_id", "007", "invite_words", DataFormatUtil.dataFormat("欢迎加入"));
		}
		return s.get("com_id").getAsString();
	}

	// 员工登录，从主界面“企业”页签打开企业列表
	private static EnterpriseListActivity list() {
		Activity main = TestSupport.login(STAFF, "123456");
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		// tab7's content is an intent; building it directly opens the company list.
		EnterpriseListActivity list = TestSupport.start(shadowOf(shadowOf(tabs).getSpecByTag("tab7")).getContentAsIntent());
		// Loading ends either with rows or with the empty-list message in default_text, so both
		// count as done.
		await(() -> rows(list) > 0 || list.getString(R.string.employee_qiye_list_motion).equals(text(list, R.id.default_text)));
		return list;
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.employee_qiye_listView);
	}

	private static int rows(Activity list) {
		// The adapter count includes header and footer views: 4 entries with 1 header and 1 footer
		// give 2 rows.
		return listView(list).getAdapter().getCount() - listView(list).getHeaderViewsCount()
				- listView(list).getFooterViewsCount();
	}

	// 第 i 行（不含下拉头）
	private static SwipeMenuLayout row(Activity list, int i) {
		// Position i+1 skips the single header; passing a null convertView makes the adapter build
		// a fresh row from its current data.
		return (SwipeMenuLayout) listView(list).getAdapter().getView(i + 1, null, listView(list));
	}

	// 行的文字：名称、状态，当前企业加 *
	private static String rowText(Activity list, int i) {
		// Past the end it returns "", so waiting on row 0 still works once the list is empty.
		if (rows(list) <= i) {
			return "";
		}
		View r = row(list, i);
		return text(r, R.id.my_iqye_list_name) + " " + text(r, R.id.my_iqye_list_zhuangtai)
				+ (r.findViewById(R.id.my_iqye_list_isactive).getVisibility() == View.VISIBLE ? " *" : "");
	}

	private static String text(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	// 点第 i 行打开详情，等详情读到
	private static EnterpriseDetailActivity detail(Activity list, int i) {
		// The list position i+1 is passed as both position and id, matching row().
		listView(list).performItemClick(row(list, i), i + 1, i + 1);
		EnterpriseDetailActivity d = TestSupport.start(shadowOf(list).getNextStartedActivity());
		// The staff id text fills only after the detail request returns.
		await(() -> !text(d, R.id.enterprise_staff_id).isEmpty());
		return d;
	}

	// 在详情点按钮（需要时在对话框里确定），详情关闭后结果回到列表，等列表刷新
	private static void feedback(Activity list, EnterpriseDetailActivity d, int button, String firstRow) {
		d.findViewById(button).performClick();
		// Reject and exit ask for confirmation; -1 is DialogInterface.BUTTON_POSITIVE.
		if (button == R.id.btn_reject || button == R.id.btn_exit) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		}
		await(d::isFinishing);
		// The detail screen's own starting intent is used as the request intent when its result is
		// handed back.
		shadowOf(list).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("更新列表成功", ShadowToast.getTextOfLatestToast());
		await(() -> rowText(list, 0).equals(firstRow));
	}

	// 工作 1：列表里的新邀请，打开详情“接受并激活”，列表显示已接受、当前企业，主界面换成该企业
	@Test
	public void acceptInvitationFromList() {
		String comId = company("com@example.com", true);
		EnterpriseListActivity list = list();
		assertEquals("com@example.com 新邀请", rowText(list, 0));
		EnterpriseDetailActivity d = detail(list, 0);
		assertEquals("欢迎加入", text(d, R.id.enterprise_invite_words));
		assertEquals("007", text(d, R.id.enterprise_staff_id));
		// The trailing "*" marks the current company; accepting and activating also makes the
		// saved COM_ID this company's.
		feedback(list, d, R.id.btn_accept_active, "com@example.com 已接受 *");
		await(() -> comId.equals(SaveUserInfo.getInstance(list).getCOM_ID()));
	}

	// 拒绝的邀请从列表消失；接受后退出的企业显示“已退出”，只有它能从列表侧滑删除
	@Test
	public void refuseQuitAndDelete() {
		company("a@example.com", true);
		company("b@example.com", true);
		EnterpriseListActivity list = list();
		assertEquals(2, rows(list));
		// Deleting a company that has not been quit only shows a toast and removes nothing.
		row(list, 1).getMenuView().getChildAt(0).performClick();
		assertEquals("没有退出的企业不能删除", ShadowToast.getTextOfLatestToast());
		// After the first invitation is rejected, the other company's invitation moves to row 0.
		feedback(list, detail(list, 0), R.id.btn_reject, "b@example.com 新邀请");
		assertEquals(1, rows(list));
		feedback(list, detail(list, 0), R.id.btn_accept, "b@example.com 已接受");
		// Accepting and then exiting keeps the company in the list, with its status updated at
		// each step.
		feedback(list, detail(list, 0), R.id.btn_exit, "b@example.com 已退出");
		// Now that the row has been quit, the same menu item deletes it.
		row(list, 0).getMenuView().getChildAt(0).performClick();
		await(() -> rows(list) == 0);
		// With no rows left, the empty-list message shows again.
		assertEquals(list.getString(R.string.employee_qiye_list_motion), text(list, R.id.default_text));
	}

	// 工作 2：按企业邮箱申请加入，再扫第二家企业的二维码加入，列表里两家都已接受，扫码的一家是当前企业
	@Test
	public void joinByEmailAndByScan() {
		company("a@example.com", false);
		company("b@example.com", false);
		EnterpriseListActivity list = list();
		AddFirmActivity add = addFirm(list);
		((EditText) add.findViewById(R.id.email_ev)).setText("a@example.com");
		add.findViewById(R.id.add_bt).performClick();
		joined(list, add, 1);
		assertEquals("a@example.com 已接受 *", rowText(list, 0));

		add = addFirm(list);
		add.findViewById(R.id.scan_code).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(ScanTwoCodeActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's result is delivered directly, with SCAN_OK and the scanned text in "str",
		// here a company email.
		shadowOf(add).receiveResult(scan, ScanTwoCodeActivity.SCAN_OK, new Intent().putExtra("str", "b@example.com"));
		joined(list, add, 2);
		// Joining by scan makes the second company current, so the star moves to it.
		assertEquals("a@example.com 已接受", rowText(list, 0));
		assertEquals("b@example.com 已接受 *", rowText(list, 1));
	}

	// 空邮箱、不是企业的邮箱：不加入，提示（服务器的说明）
	@Test
	public void joinRefused() {
		AddFirmActivity add = addFirm(list());
		add.findViewById(R.id.add_bt).performClick();
		// An empty email is refused before any request, so no await is needed.
		assertEquals("请填写企业邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.email_ev)).setText(STAFF);
		add.findViewById(R.id.add_bt).performClick();
		// The staff account's own email belongs to no company; the server's message is shown and
		// the screen stays open.
		await(() -> "该邮箱没有注册企业".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!add.isFinishing());
	}

	// 申请加入时网络出错：关掉等待框，提示检查网络
	@Test
	public void joinNetworkErrorIsShown() {
		company("a@example.com", false);
		AddFirmActivity add = addFirm(list());
		((EditText) add.findViewById(R.id.email_ev)).setText("a@example.com");
		// failNext makes the next staff_apply_attend_com request fail, which the app reports as a
		// network problem.
		TestSupport.server().failNext("staff_apply_attend_com", null);
		add.findViewById(R.id.add_bt).performClick();
		await(() -> "请检查网络设备".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the waiting dialog is dismissed as well as the toast being shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// 列表右上角“+”打开加入企业
	private static AddFirmActivity addFirm(Activity list) {
		list.findViewById(R.id.right_iv).performClick();
		// The "+" click records the start of the join screen on the list, and that intent is built
		// as the system would.
		return TestSupport.start(shadowOf(list).getNextStartedActivity());
	}

	// 加入成功：界面关闭，结果回到列表，列表刷新
	private static void joined(Activity list, AddFirmActivity add, int rowsAfter) {
		// The join screen finishes only after a successful join; its result is then handed to the
		// list, and the list's row count is awaited.
		await(add::isFinishing);
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		await(() -> rows(list) == rowsAfter);
	}
}
