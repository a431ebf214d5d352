/*
 * Tests the company owner's main screen against the fake server. They cover the server-supplied
 * side menu switching tab pages, a failed menu request ending the session, and the logout
 * broadcast being accepted only from this app. Pages are started by hand through show, because
 * Robolectric's TabHost never starts them.
 */
package com.brideza.kafeiattendance.enterprise;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.attendancerules.EnterpriseAttendanceRulesActivity;
import com.brideza.kafeiattendance.enterprise.attendancerules.PTMQActivity;
import com.brideza.kafeiattendance.enterprise.attendancerules.SpecialAttendanceActivity;
import com.brideza.kafeiattendance.enterprise.query.EnterpriseQuery;
import com.brideza.kafeiattendance.enterprise.setting.EnterpriseSettingActivity;
import com.brideza.kafeiattendance.enterprise.staff.EnterpriseStaffActivity;
import com.brideza.kafeiattendance.enterprise.wifi.EnterpriseWIFIDiviceActivity;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyMainTest {

	@Before
	public void setUp() {
		TestSupport.server().reset();
	}

	// 菜单来自服务器，简称在菜单顶上；每一项切到自己的页面（考勤规则下有三个单选页）
	@Test
	public void menuShowsEachTab() {
		TestSupport.register("boss@firm.cn", "pw123", 0);
		// The brief name is written straight into the server model before login, so the menu
		// header request returns it.
		TestSupport.server().model.companies.get(0).com_brief_name = "卡飞科技";
		QiYeMainActivity main = (QiYeMainActivity) TestSupport.login("boss@firm.cn", "pw123");
		assertEquals("卡飞科技", ((TextView) main.findViewById(R.id.com_name)).getText().toString());
		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		// The menu loads asynchronously; six entries match the six page classes below.
		await(() -> menu.getAdapter().getCount() == 6);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		// Robolectric 的 TabHost 不启动页面；真机在切到帮助页时已启动它，goActivity 随即调用它的 loadUrl
		show(tabs, 7);
		Class<?>[] pages = { EnterpriseWIFIDiviceActivity.class, EnterpriseAttendanceRulesActivity.class,
				EnterpriseStaffActivity.class, EnterpriseQuery.class, EnterpriseSettingActivity.class,
				EnterpriseHelpActivity.class };
		for (int i = 0; i < 6; i++) {
			// The menu is opened first so the test can check that clicking an item closes it
			// again, through the static isOpen flag.
			QiYeMainActivity.mMenu.toggle();
			menu.performItemClick(null, i, i);
			assertFalse(SlidingMenu.isOpen);
			assertEquals(pages[i], show(tabs, tabs.getCurrentTab()).getClass());
			// The radio group for the attendance rule sub-pages shows only on menu item 1.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.radiogroup).getVisibility());
			if (i == 1) {
				main.findViewById(R.id.two_rb).performClick();
				assertEquals(PTMQActivity.class, show(tabs, tabs.getCurrentTab()).getClass());
				main.findViewById(R.id.three_rb).performClick();
				assertEquals(SpecialAttendanceActivity.class, show(tabs, tabs.getCurrentTab()).getClass());
			}
		}
	}

	// 菜单请求失败（会话失效）：清除登录信息回到登录页；没有简称时菜单顶上是登录邮箱
	@Test
	public void failedMenuLogsOut() {
		// Only a stale session is stored locally, with no account on the server, so the menu
		// request made by the main screen fails.
		SaveUserInfo user = SaveUserInfo.getInstance(RuntimeEnvironment.getApplication());
		user.setUSER_NAME("boss@firm.cn");
		user.setLOGIN_SESS("stale");
		// setupActivity starts the main screen directly, without going through login.
		QiYeMainActivity main = Robolectric.setupActivity(QiYeMainActivity.class);
		// Without a brief name the header shows the login email, broken onto a new line before
		// "@".
		assertEquals("boss\n@firm.cn", ((TextView) main.findViewById(R.id.com_name)).getText().toString());
		await(main::isFinishing);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with login_out "0".
		assertEquals("0", login.getStringExtra("login_out"));
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The stored user name is cleared to an empty string.
		assertEquals("", user.getUSER_NAME());
	}

	// 别的应用发来的关闭广播不收；本应用发的才关闭主界面
	@Test
	public void onlyOwnBroadcastClosesMain() {
		TestSupport.register("boss@firm.cn", "pw123", 0);
		QiYeMainActivity main = (QiYeMainActivity) TestSupport.login("boss@firm.cn", "pw123");
		Intent out = new Intent("SUCC").putExtra("login_out", "0");
		// The same intent comes first from another app; idling the main looper delivers it before
		// the check.
		TestSupport.otherApp().sendBroadcast(out);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.sendBroadcast(out);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	// 像真机的 TabHost 那样启动第 index 页
	private static Activity show(TabHost tabs, int index) {
		// Tags are 1-based: index 0 gives "tab1" and index 7 gives "tab8".
		return TestSupport.start(shadowOf(shadowOf(tabs).getSpecByTag("tab" + (index + 1))).getContentAsIntent());
	}
}
