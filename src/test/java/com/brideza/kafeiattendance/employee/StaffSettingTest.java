/*
 * Robolectric tests for the employee settings and help screens, run against the in-process fake
 * attendance server. Each test resets the server, registers the employee account and logs in. It
 * then opens one page of the main TabHost by starting that tab's content intent itself. The
 * helpers build on each other: tab logs in and opens a page, settings waits for the profile to
 * load, change opens an edit screen from a settings row, and submit saves it and hands the result
 * back to settings. The server version is static state, so it is pinned to "1.0" both before and
 * after every test.
 */
package com.brideza.kafeiattendance.employee;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.widget.wheel.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kafei.server.AttendanceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

// 员工的设置：个人资料、版本检查、我的二维码、修改资料与密码、帮助
@RunWith(RobolectricTestRunner.class)
public class StaffSettingTest {

	/**
	 * Used as the login, as the expected login_email text and as the text the QR code must decode
	 * to.
	 */
	private static final String STAFF = "staff@example.com";
	/**
	 * Main screen from the latest tab call; changeEveryDetail reads the side menu name from it
	 * after a rename.
	 */
	private Activity main;

	@Before
	public void setUp() {
		// Resetting here as well as in the @After hook covers a version left changed by another
		// test class that ran earlier.
		version();
		TestSupport.server().reset();
		// Role 1 is the employee registration; the enterprise tests register company owners with
		// 0.
		TestSupport.register(STAFF, "123456", 1);
	}

	// 服务器版本与应用相同（其它测试可能改过）
	@After
	public void version() {
		AttendanceServer.setVersion("1.0");
	}

	// 员工登录，打开主界面的页签 tag
	private <T extends Activity> T tab(String tag) {
		// Every call to tab logs in again, so main always holds the newest main screen.
		main = TestSupport.login(STAFF, "123456");
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		// Robolectric's TabHost does not start page activities, so the tab spec's content intent
		// is started by hand.
		return TestSupport.start(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent());
	}

	private EmployeeSettingActivity settings() {
		EmployeeSettingActivity s = tab("tab8");
		// The phone text appearing marks the end of the asynchronous profile load; assertions made
		// before it would see empty fields.
		await(() -> text(s, R.id.setting_into_tv_phone).equals("13800000000"));
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 设置里点一项，打开修改界面
	private static ChangeStaffInfoActivity change(EmployeeSettingActivity s, int item) {
		s.findViewById(item).performClick();
		// getNextStartedActivity consumes the queued intent, so each click must be followed by
		// exactly one call like this.
		return TestSupport.start(shadowOf(s).getNextStartedActivity());
	}

	// 点“更改”，修改成功界面关闭，结果回到设置
	private static void submit(EmployeeSettingActivity s, ChangeStaffInfoActivity c) {
		c.findViewById(R.id.right_tv).performClick();
		// Saving is asynchronous, so the helper waits for the edit screen to finish before reading
		// its result. receiveResult then delivers that result to settings the way the system
		// would.
		await(c::isFinishing);
		shadowOf(s).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	// 点“版本更新”，等更新对话框
	private static Dialog version(EmployeeSettingActivity s, String content) {
		// On the settings screen right_tv is the version check button.
		s.findViewById(R.id.right_tv).performClick();
		// The null check keeps polling while the latest dialog has no content_tv. The text match
		// makes the helper wait for the dialog of this particular check.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content_tv) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString()
						.equals(content));
		return ShadowDialog.getLatestDialog();
	}

	// 工作 3：设置显示个人资料；版本相同提示已是最新，服务器较新时提示更新并打开下载地址；我的二维码是登录邮箱
	@Test
	public void settingsDetailsVersionAndTwoCode() throws Exception {
		EmployeeSettingActivity s = settings();
		assertEquals(STAFF, text(s, R.id.login_email));
		version(s, "当前已是最新版本  1.0");
		// With the server now ahead of the app's "1.0", the next check must offer an update.
		AttendanceServer.setVersion("2.0");
		version(s, "检测到新版本  2.0").findViewById(R.id.justdo_tv).performClick();
		// Clicking justdo_tv starts a view intent whose data is the fake server's APK download
		// URL.
		assertEquals(TestSupport.server().url() + "/download/kafeiattendance.apk",
				shadowOf(s).getNextStartedActivity().getDataString());

		s.findViewById(R.id.two_code_rl).performClick();
		EmployeeTwoCodeActivity q = TestSupport.start(shadowOf(s).getNextStartedActivity());
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.two_code_iv)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied into an int array for ZXing, then binarized and
		// decoded as a QR code.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertEquals(STAFF, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
	}

	// 服务器给的升级地址是 https：点“立即更新”也打开它
	@Test
	public void httpsUpdateLinkOpens() {
		EmployeeSettingActivity s = settings();
		// The next version_check_update reply is replaced with this success body, which points the
		// app URL at an https host other than the test server.
		TestSupport.server().failNext("version_check_update", "{\"result\":\"success\",\"new_version\":\"2.0\","
				+ "\"new_android_app_url\":\"https://kafei.example/kafeiattendance.apk\"}");
		version(s, "检测到新版本  2.0").findViewById(R.id.justdo_tv).performClick();
		assertEquals("https://kafei.example/kafeiattendance.apk", shadowOf(s).getNextStartedActivity().getDataString());
	}

	// 工作 4：类型 2、5–8 的文字、性别、省市滑轮、密码，改后设置重新读到；姓名也换到侧滑菜单
	@Test
	public void changeEveryDetail() {
		EmployeeSettingActivity s = settings();
		// Each pair holds the settings row to click and the view that shows the saved value;
		// values lines up with it by index.
		int[][] items = { { R.id.setting_ll_name, R.id.setting_into_tv_name }, { R.id.setting_ll_phone, R.id.setting_into_tv_phone },
				{ R.id.setting_ll_weixin, R.id.setting_into_tv_weixin }, { R.id.setting_ll_qq, R.id.setting_into_tv_qq },
				{ R.id.setting_ll_weibo, R.id.setting_into_tv_weibo } };
		String[] values = { "张三", "13912345678", "wx_zhang", "10001", "weibo_zhang" };
		for (int i = 0; i < items.length; i++) {
			ChangeStaffInfoActivity c = change(s, items[i][0]);
			((EditText) c.findViewById(R.id.setting_change_info_et)).setText(values[i]);
			submit(s, c);
			// The loop index cannot be captured by the lambda, so the row id and value are copied
			// into effectively final locals.
			int shown = items[i][1];
			String value = values[i];
			await(() -> text(s, shown).equals(value));
		}
		await(() -> text(main, R.id.menu_employee_name).equals("张三"));

		ChangeStaffInfoActivity c = change(s, R.id.setting_ll_sex);
		c.findViewById(R.id.radio_woman).performClick();
		submit(s, c);
		await(() -> text(s, R.id.setting_into_tv_sex).equals("女"));

		c = change(s, R.id.setting_ll_where);
		((WheelView) c.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) c.findViewById(R.id.id_city)).setCurrentItem(1);
		submit(s, c);
		await(() -> text(s, R.id.setting_into_tv_where_1).equals("广东省") && text(s, R.id.setting_into_tv_where_2).equals("深圳市"));
		// Reopening the location editor checks that the wheels start from the saved province and
		// city indices.
		c = change(s, R.id.setting_ll_where);
		assertEquals(2, ((WheelView) c.findViewById(R.id.id_province)).getCurrentItem());
		assertEquals(1, ((WheelView) c.findViewById(R.id.id_city)).getCurrentItem());

		c = change(s, R.id.setting_rl_password);
		password(c, "123456", "654321", "654321");
		submit(s, c);
		// A successful login with the new password shows the server stored the change.
		TestSupport.login(STAFF, "654321");
	}

	private static void password(ChangeStaffInfoActivity c, String old, String pw, String confirm) {
		((EditText) c.findViewById(R.id.setting_change_oldpass)).setText(old);
		((EditText) c.findViewById(R.id.setting_change_newpass)).setText(pw);
		((EditText) c.findViewById(R.id.setting_change_confirmpass)).setText(confirm);
	}

	// 密码：确认不一致在界面上拒绝；旧密码错误由服务器拒绝，提示它的说明，界面不关闭
	@Test
	public void passwordRefused() {
		ChangeStaffInfoActivity c = change(settings(), R.id.setting_rl_password);
		// The confirmation differs from the new password in its last digit. This check runs on the
		// client, so the toast is already there without waiting.
		password(c, "123456", "654321", "654320");
		c.findViewById(R.id.right_tv).performClick();
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		password(c, "111111", "654321", "654321");
		c.findViewById(R.id.right_tv).performClick();
		// A wrong old password is rejected by the server, so the test polls until the server's
		// message appears as a toast.
		await(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
	}

	// 工作 5：帮助页签的 WebView 打开服务器设置的帮助页
	@Test
	public void helpLoadsServerPage() throws Exception {
		EmployeeHelpActivity h = tab("tab9");
		String url = shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TestSupport.server().url() + "/kaoqin/help.html?r="));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
