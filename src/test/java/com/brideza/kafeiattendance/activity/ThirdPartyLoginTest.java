/*
 * Tests the three third-party login buttons on LoginActivity. The WXAPIFactory, Tencent and
 * WeiboShareSDK classes are reset before each test. Where a test needs an identity, it is signed
 * in with an openid. An unbound identity leads to RegisterActivity with the identity attached, and
 * a bound one logs straight in. ChooseTypeActivity logs in by email with the identity, with or
 * without a saved ACCESS_SESS.
 */
package com.brideza.kafeiattendance.activity;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.activity.third_party.login.LoginBean;
import com.brideza.kafeiattendance.employee.MainActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// 第三方登录（微信、QQ、微博）
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		// These classes hold class-level state, so the reset keeps an identity from one test out
		// of the next.
		WXAPIFactory.reset();
		Tencent.reset();
		WeiboShareSDK.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void click(int id) {
		login.findViewById(id).performClick();
		// Idling after the click runs any work the click posted to the main thread before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 没有登录的身份：微信未安装的提示、QQ 取消授权、微博未安装什么也不做
	@Test
	public void withoutIdentityAppSaysSo() {
		click(R.id.weixin_iv);
		// With no identity, the weixin button shows an alert dialog whose title is checked here.
		assertEquals("未检测到微信客户端，请先下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(R.id.qq_iv);
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		click(R.id.sina_iv);
		// The count stays at 1, the QQ toast, which shows the sina button produced no toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Both the activity's and the application's start queues are checked, because the weixin
		// flow records its start on the application.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// QQ 身份未绑定：去注册页绑定新账号（带 uuid_3p），注册后直接登录
	@Test
	public void unboundIdentityRegistersThenLogsIn() {
		Tencent.signedIn("qq-openid-1");
		click(R.id.qq_iv);
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		// The intent carries the provider name under "state" and a LoginBean with the openid under
		// "bean".
		assertEquals("QQ", i.getStringExtra("state"));
		assertEquals("qq-openid-1", ((LoginBean) i.getSerializableExtra("bean")).getOpenid());
		RegisterActivity reg = LoginTest.register(login, i, 1, "qq@kafei.com", "pass1234", "pass1234");
		await(reg::isFinishing);
		// The server has bound the new account to the openid.
		assertEquals("qq-openid-1", TestSupport.server().model.accountByEmail("qq@kafei.com").uuid_3p);
		// Once the registration result arrives, login signs in with the new account and opens the
		// staff main screen.
		shadowOf(login).receiveResult(i, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	// 微信身份已绑定：直接登录进主界面
	@Test
	public void boundIdentityLogsStraightIn() {
		TestSupport.register("wx@kafei.com", "pass1234", 0, "wx-openid-1");
		WXAPIFactory.signedIn("wx-openid-1");
		click(R.id.weixin_iv);
		// The weixin button records WXEntryActivity's start on the application, so the
		// application's queue is read.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		// Only create is run; after it, the main screen start is recorded on the login screen.
		Robolectric.buildActivity(WXEntryActivity.class, i).create();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The account was registered as type 0, so the company main screen opens.
		assertEquals(QiYeMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	// 首次第三方登录：选类型、填邮箱后登录；没有钥匙时先取钥匙，有钥匙时直接登录
	@Test
	public void chooseTypeLogsInWithIdentity() {
		TestSupport.register("qq2@kafei.com", "pass1234", 1, "qq-openid-2");
		String access = TestSupport.post().get("ACCESS_SESS").getAsString();
		LoginBean bean = new LoginBean();
		bean.setOpenid("qq-openid-2");
		SaveUserInfo user = SaveUserInfo.getInstance(login);
		// Pass one saves an empty ACCESS_SESS, so ChooseTypeActivity must fetch one; pass two
		// saves a valid one from post(). LOGIN_EMAIL is cleared each time, so the last assertion
		// shows this login saved it.
		for (String saved : new String[] { "", access }) {
			user.setACCESS_SESS(saved);
			user.setLOGIN_EMAIL("");
			ChooseTypeActivity choose = Robolectric.buildActivity(ChooseTypeActivity.class,
					new Intent(login, ChooseTypeActivity.class).putExtra("bean", bean)).setup().get();
			choose.findViewById(R.id.yuangong_cb).performClick();
			((EditText) choose.findViewById(R.id.three_email)).setText("qq2@kafei.com");
			choose.findViewById(R.id.login_bt).performClick();
			await(choose::isFinishing);
			assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
			assertEquals("qq2@kafei.com", user.getLOGIN_EMAIL());
		}
	}
}
