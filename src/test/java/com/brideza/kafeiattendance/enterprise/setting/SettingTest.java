/*
 * Robolectric tests for the company settings tab (tab7): loading the company info, editing each
 * field through SettingEditActivity, refused password changes, the version-check dialog, and
 * recovery after the server refuses a load or a change. edit() opens the edit page from the
 * settings page, fills and submits it, and hands the result back with receiveResult, which updates
 * the settings page. Refusals come from setting the stored COM_ID to "0", which the server answers
 * with 公司不存在; the id is restored before retrying. tearDown resets the server version that
 * versionCheckShowsUpdate raises.
 */
package com.brideza.kafeiattendance.enterprise.setting;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.wheel.WheelView;

import kafei.server.AttendanceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Main screen from the login in setUp; its com_name header is checked after the short name
	 * changes, and it holds the tab host.
	 */
	private Activity main;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.register("c@kafei.cn", "123456", 0);
		main = TestSupport.login("c@kafei.cn", "123456");
	}

	@After
	public void tearDown() {
		// The server version is static, so it goes back to 1.0 for the next test.
		AttendanceServer.setVersion("1.0");
	}

	// 读公司信息，逐项修改；重新读出的是改后的值，新简称显示在菜单顶上
	@Test
	public void companyChangesEveryField() {
		EnterpriseSettingActivity s = open();
		assertEquals("13800000000", text(s, R.id.phone_tv));
		edit(s, R.id.about_rl, "卡飞科技");
		edit(s, R.id.phone_rl, "010-12345678");
		edit(s, R.id.website_rl, "www.kafei.cn");
		edit(s, R.id.business_rl, "考勤软件");
		edit(s, R.id.full_name_rl, "北京卡飞科技有限公司");
		edit(s, R.id.full_address_rl, "中关村大街1号");
		// For the address row the value is unused; edit() picks the region on the wheels instead.
		edit(s, R.id.address_rl, null);
		edit(s, R.id.change_word_rl, "654321");
		// The new about text also appears as the company name on the main screen.
		assertEquals("卡飞科技", text(main, R.id.com_name));
		// Right after the edit returns, the address reads province, tab, city; after the reload
		// below it has spaces around the tab.
		assertEquals("广东省\t深圳市", text(s, R.id.address_tv));

		// A second open reads every field back from the server.
		s = open();
		assertEquals("卡飞科技", text(s, R.id.about_tv));
		assertEquals("010-12345678", text(s, R.id.phone_tv));
		assertEquals("www.kafei.cn", text(s, R.id.website_tv));
		assertEquals("考勤软件", text(s, R.id.business_tv));
		assertEquals("北京卡飞科技有限公司", text(s, R.id.full_name_tv));
		assertEquals("中关村大街1号", text(s, R.id.full_address_tv));
		assertEquals("广东省 \t 深圳市", text(s, R.id.address_tv));
		assertEquals("654321", TestSupport.server().model.accountByEmail("c@kafei.cn").password);
	}

	// 改密码：确认不一致、原密码为空不发送；原密码错误由服务器拒绝
	@Test
	public void passwordChangeRefusals() {
		EnterpriseSettingActivity s = open();
		s.findViewById(R.id.change_word_rl).performClick();
		SettingEditActivity e = TestSupport.start(shadowOf(s).getNextStartedActivityForResult().intent);
		// The new password and its confirmation differ, so the page refuses with 输入有误 and sends
		// nothing.
		password(e, "123456", "654321", "654320");
		assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
		// An empty old password is refused the same way.
		password(e, "", "654321", "654321");
		assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local checks; the server refuses it, the page stays open
		// and the stored password is unchanged.
		password(e, "111111", "654321", "654321");
		await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
		assertEquals("123456", TestSupport.server().model.accountByEmail("c@kafei.cn").password);
	}

	// 版本更新：同版本提示已是最新，服务器有新版本时提示下载（http 与 https 链接都打开）
	@Test
	public void versionCheckShowsUpdate() {
		EnterpriseSettingActivity s = open();
		s.findViewById(R.id.right_tv).performClick();
		// The server reports 1.0 until setVersion changes it; the dialog text has two spaces
		// before the version.
		await(() -> dialogText().equals("当前已是最新版本  1.0"));
		// A higher server version makes the next check offer an update.
		AttendanceServer.setVersion("2.0");
		s.findViewById(R.id.right_tv).performClick();
		await(() -> dialogText().equals("检测到新版本  2.0"));
		ShadowDialog.getLatestDialog().findViewById(R.id.justdo_tv).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		// The download link is built on the test server's base URL.
		assertEquals(TestSupport.server().url() + "/download/kafeiattendance.apk", view.getDataString());
		String https = "https://kafei.example/kafeiattendance.apk";
		// failNext here sends a success reply that carries an https download link, not a failure.
		TestSupport.server().failNext("version_check_update",
				"{\"result\":\"success\",\"new_version\":\"3.0\",\"new_android_app_url\":\"" + https + "\"}");
		s.findViewById(R.id.right_tv).performClick();
		await(() -> dialogText().equals("检测到新版本  3.0"));
		ShadowDialog.getLatestDialog().findViewById(R.id.justdo_tv).performClick();
		assertEquals(https, shadowOf(s).getNextStartedActivity().getDataString());
	}

	// 读公司信息被拒（公司记录不在，不是会话失效）：可点“点击刷新”重新读出
	@Test
	public void refusedLoadCanBeRetried() {
		SaveUserInfo user = SaveUserInfo.getInstance(main);
		String com_id = user.getCOM_ID();
		// COM_ID "0" makes the load request fail with 公司不存在.
		user.setCOM_ID("0");
		TabHost host = main.findViewById(R.id.tabhost);
		// Started directly rather than through open(), which would wait for content that never
		// loads.
		EnterpriseSettingActivity s = TestSupport.start(shadowOf(shadowOf(host).getSpecByTag("tab7")).getContentAsIntent());
		await(() -> "公司不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The real id is restored before the retry, which should then load.
		user.setCOM_ID(com_id);
		s.findViewById(R.id.load_text).performClick();
		await(() -> s.findViewById(R.id.my_sll).getVisibility() == View.VISIBLE);
	}

	// 改电话被服务器拒绝后原样再点“更改”：这次保存并交回新值
	@Test
	public void refusedChangeIsSentAgain() {
		EnterpriseSettingActivity s = open();
		s.findViewById(R.id.phone_rl).performClick();
		SettingEditActivity e = TestSupport.start(shadowOf(s).getNextStartedActivityForResult().intent);
		((EditText) e.findViewById(R.id.other_ev)).setText("010-12345678");
		SaveUserInfo user = SaveUserInfo.getInstance(e);
		String com_id = user.getCOM_ID();
		// The same trick on the edit page makes the first submit fail.
		user.setCOM_ID("0");
		e.findViewById(R.id.right_tv).performClick();
		await(() -> "公司不存在".equals(ShadowToast.getTextOfLatestToast()));
		user.setCOM_ID(com_id);
		// The second click sends the unchanged text again; this time the page saves and finishes.
		e.findViewById(R.id.right_tv).performClick();
		await(e::isFinishing);
		// The result intent carries the new value under the key "ok".
		assertEquals("010-12345678", shadowOf(e).getResultIntent().getStringExtra("ok"));
		assertEquals("010-12345678", TestSupport.server().model.companies.get(0).phone);
	}

	// 打开设置页（主界面“设置”标签的界面）并等公司信息读出
	private EnterpriseSettingActivity open() {
		TabHost host = main.findViewById(R.id.tabhost);
		EnterpriseSettingActivity s = TestSupport.start(shadowOf(shadowOf(host).getSpecByTag("tab7")).getContentAsIntent());
		// my_sll turns visible once the company info has loaded.
		await(() -> s.findViewById(R.id.my_sll).getVisibility() == View.VISIBLE);
		return s;
	}

	// 点一行，在编辑页填新值（地区在滑轮上选广东省深圳市，密码由 123456 改为新值）并提交，把结果交回设置页
	private static void edit(EnterpriseSettingActivity s, int row, String value) {
		s.findViewById(row).performClick();
		Intent intent = shadowOf(s).getNextStartedActivityForResult().intent;
		SettingEditActivity e = TestSupport.start(intent);
		// Wheel indexes 2 and 1 select the province and city that the address assertions expect.
		if (row == R.id.address_rl) {
			((WheelView) e.findViewById(R.id.id_province)).setCurrentItem(2);
			((WheelView) e.findViewById(R.id.id_city)).setCurrentItem(1);
		} else if (row == R.id.change_word_rl) {
			// password() clicks submit itself, so the click below is skipped for this row.
			password(e, "123456", value, value);
		} else {
			((EditText) e.findViewById(R.id.other_ev)).setText(value);
		}
		if (row != R.id.change_word_rl) {
			e.findViewById(R.id.right_tv).performClick();
		}
		await(() -> e.isFinishing());
		// The intent from the same recorded request is passed back, so the settings page receives
		// the result for the row that was clicked.
		shadowOf(s).receiveResult(intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// Runs work posted while the result was handled, so the updated text is in place for the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void password(SettingEditActivity e, String old, String word, String confirm) {
		((EditText) e.findViewById(R.id.old_word)).setText(old);
		((EditText) e.findViewById(R.id.new_word)).setText(word);
		((EditText) e.findViewById(R.id.confirm_word)).setText(confirm);
		e.findViewById(R.id.right_tv).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or no content view, so an await keeps polling instead
		// of failing on null.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.content_tv);
		return t == null ? "" : t.getText().toString();
	}
}
