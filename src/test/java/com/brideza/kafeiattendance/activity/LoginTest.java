/*
 * Covers the account flows against the server, which is reset before each test. These are
 * registering company (type 0) and staff (type 1) accounts through RegisterActivity, refused
 * registrations, landing on the right main screen, a wrong password, a saved login that skips the
 * login page until logout, and the update dialog raised by DetectionService. Results between
 * screens are handed back by hand with receiveResult. The server version is put back to "1.0"
 * after each test.
 */
package com.brideza.kafeiattendance.activity;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.employee.EmployeeSettingActivity;
import com.brideza.kafeiattendance.employee.MainActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.enterprise.setting.EnterpriseSettingActivity;
import com.brideza.kafeiattendance.util.SaveUserInfo;

import kafei.server.AttendanceServer;
import kafei.server.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// 注册、登录、保存的登录与退出、版本检查
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.server().reset();
	}

	@After
	public void tearDown() {
		// setVersion is called on the class, so its value would otherwise carry into later tests.
		AttendanceServer.setVersion("1.0");
	}

	// 登录页的“注册”打开注册页，填好后点注册
	static RegisterActivity register(Activity login, Intent i, int type, String email, String pass, String confirm) {
		// The checkbox clicked picks the account type: 0 chooses the company box, any other value
		// the staff box.
		RegisterActivity reg = TestSupport.start(i);
		reg.findViewById(type == 0 ? R.id.qiye_cb : R.id.yuangong_cb).performClick();
		((EditText) reg.findViewById(R.id.email_et)).setText(email);
		((EditText) reg.findViewById(R.id.pass_et)).setText(pass);
		((EditText) reg.findViewById(R.id.confirm_password_et)).setText(confirm);
		((EditText) reg.findViewById(R.id.phone_et)).setText("13800000000");
		reg.findViewById(R.id.reg_bt).performClick();
		return reg;
	}

	static Intent regIntent(LoginActivity login) {
		login.findViewById(R.id.reg_bt).performClick();
		// Taking the intent off the queue means each call sees only the start caused by its own
		// click.
		return shadowOf(login).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 注册公司与员工：注册成功回到登录页并填好邮箱、密码
	@Test
	public void registerCompanyAndStaff() {
		// One LoginActivity serves both passes, so the second pass also checks that the second
		// result overwrites the login fields.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int type = 0; type < 2; type++) {
			String email = "reg" + type + "@kafei.com";
			Intent i = regIntent(login);
			RegisterActivity reg = register(login, i, type, email, "pass1234", "pass1234");
			// Registration completes in the background; the register screen finishing is the sign
			// that the reply arrived.
			await(reg::isFinishing);
			assertEquals(RegisterActivity.SUCCESS, shadowOf(reg).getResultCode());
			// Delivers RegisterActivity's result to the login screen as the system would, using
			// the same intent that started registration.
			shadowOf(login).receiveResult(i, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
			assertEquals(email, text(login, R.id.login_email_et));
			assertEquals("pass1234", text(login, R.id.login_pass_et));
			Model.Account a = TestSupport.server().model.accountByEmail(email);
			assertEquals(type, a.type);
			// Only company accounts get a company record; for a staff account, company(com_id) is
			// null.
			assertEquals(type == 0, TestSupport.server().model.company(a.com_id) != null);
		}
	}

	// 两次密码不一致、邮箱已注册：不注册，留在注册页
	@Test
	public void registerRefusesMismatchAndUsedEmail() {
		TestSupport.register("used@kafei.com", "pass1234", 1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Mismatched passwords are refused before any request, so the toast is checked without
		// await.
		RegisterActivity reg = register(login, regIntent(login), 1, "new@kafei.com", "pass1234", "pass5678");
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		reg = register(login, regIntent(login), 1, "used@kafei.com", "pass1234", "pass1234");
		// The used email is refused by the server, so this case must wait for the reply.
		await(() -> "邮箱不正确，请重新注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(TestSupport.server().model.accountByEmail("new@kafei.com"));
		// Only the account created at the start exists, so neither attempt added one.
		assertEquals(1, TestSupport.server().model.accounts.size());
	}

	// 公司进 QiYeMainActivity、员工进 MainActivity，各自取到六项菜单
	@Test
	public void loginLandsOnMainScreens() {
		TestSupport.register("com@kafei.com", "pass1234", 0);
		TestSupport.register("staff@kafei.com", "pass1234", 1);
		Activity company = TestSupport.login("com@kafei.com", "pass1234");
		assertTrue(company instanceof QiYeMainActivity);
		// The menu list fills after a request returns, so its count is awaited rather than
		// asserted.
		await(() -> ((ListView) company.findViewById(R.id.menu_listview)).getAdapter().getCount() == 6);
		Activity staff = TestSupport.login("staff@kafei.com", "pass1234");
		assertTrue(staff instanceof MainActivity);
		await(() -> ((ListView) staff.findViewById(R.id.menu_listview)).getAdapter().getCount() == 6);
		// The login type is saved as a string, "1" for a staff account.
		assertEquals("1", SaveUserInfo.getInstance(staff).getLOGIN_TYPE());
	}

	// 密码错误：显示服务器的说明并清空密码框
	@Test
	public void wrongPasswordShowsCommentAndClearsField() {
		TestSupport.register("com@kafei.com", "pass1234", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email_et)).setText("com@kafei.com");
		((EditText) login.findViewById(R.id.login_pass_et)).setText("wrong");
		login.findViewById(R.id.login_bt).performClick();
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(login, R.id.login_pass_et));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// 保存的登录跳过登录页；在设置页退出后清除，登录页不再跳过
	@Test
	public void savedLoginSkipsLoginUntilLogout() {
		TestSupport.register("com@kafei.com", "pass1234", 0);
		TestSupport.register("staff@kafei.com", "pass1234", 1);
		// Each row holds an email, its expected main screen, its settings screen, and that
		// screen's logout button id.
		Object[][] cases = { { "com@kafei.com", QiYeMainActivity.class, EnterpriseSettingActivity.class, R.id.logout_bt },
				{ "staff@kafei.com", MainActivity.class, EmployeeSettingActivity.class, R.id.setting_logout_bt } };
		for (Object[] c : cases) {
			TestSupport.login((String) c[0], "pass1234");
			// With a saved login, a fresh LoginActivity starts the main screen at once and
			// finishes itself.
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals(((Class<?>) c[1]).getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertTrue(again.isFinishing());
			Activity setting = Robolectric.buildActivity((Class<? extends Activity>) c[2]).setup().get();
			setting.findViewById((Integer) c[3]).performClick();
			// Logout clears LOGIN_SESS during the click, so this is checked without waiting.
			assertEquals("", SaveUserInfo.getInstance(setting).getLOGIN_SESS());
			Activity next = TestSupport.start(shadowOf(setting).getNextStartedActivity());
			// Logout may open LoginActivity directly or go through another screen that starts it
			// later; the wait covers both paths.
			await(() -> shadowOf(next).peekNextStartedActivity() != null || next instanceof LoginActivity);
			LoginActivity after = next instanceof LoginActivity ? (LoginActivity) next
					: TestSupport.start(shadowOf(next).getNextStartedActivity());
			// With the session cleared, the new login screen starts nothing and stays open.
			assertNull(shadowOf(after).getNextStartedActivity());
			assertFalse(after.isFinishing());
		}
	}

	// 版本检查：服务器版本与应用相同时不提示；更新时两种主界面都弹出升级对话框
	@Test
	public void versionCheckShowsUpdateDialogOnMainScreens() {
		TestSupport.register("com@kafei.com", "pass1234", 0);
		TestSupport.register("staff@kafei.com", "pass1234", 1);
		for (String email : new String[] { "com@kafei.com", "staff@kafei.com" }) {
			Activity main = TestSupport.login(email, "pass1234");
			AttendanceServer.setVersion("1.0");
			// get() only constructs the service; getData is called directly, and the service stops
			// itself when the check is done.
			DetectionService same = Robolectric.buildService(DetectionService.class).get();
			same.getData();
			// Waiting for stopSelf shows that the equal-version check has completed before
			// asserting that no dialog appeared.
			await(() -> shadowOf(same).isStoppedBySelf());
			assertNull(updateText(main));
			AttendanceServer.setVersion("2.0");
			Robolectric.buildService(DetectionService.class).get().getData();
			// updateText looks only at dialogs attached to this main screen, so a dialog left over
			// from the other account's pass is ignored.
			await(() -> updateText(main) != null);
			assertEquals("检测到新版本  2.0", updateText(main));
		}
	}

	// 主界面弹出的升级对话框的文字
	static String updateText(Activity main) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(R.id.content_tv);
			// A dialog's context wraps its activity, so comparing the base context by identity
			// picks the dialog shown over main; dialogs without content_tv, or no longer showing,
			// are skipped.
			if (t != null && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == main) {
				return t.getText().toString();
			}
		}
		return null;
	}
}
