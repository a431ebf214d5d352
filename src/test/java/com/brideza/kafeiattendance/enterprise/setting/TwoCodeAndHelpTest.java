/*
 * Robolectric tests for the QR code page and the help page reached from the main screen's tabs,
 * after logging in with the QQ button instead of email and password. setUp links a third-party id
 * to the company account, marks Tencent as signed in with that id, clicks the QQ icon on a real
 * LoginActivity and starts the main screen it launches. The QR test reads the image back and
 * decodes it with ZXing; the help test checks the URL loaded into the WebView.
 */
package com.brideza.kafeiattendance.enterprise.setting;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.EnterpriseHelpActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoCodeAndHelpTest {

	private Activity main;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.register("c@kafei.cn", "123456", 0);
		// 公司账号绑定了 QQ 身份，点 QQ 图标登录
		TestSupport.server().model.accountByEmail("c@kafei.cn").uuid_3p = "qq-openid-2";
		Tencent.signedIn("qq-openid-2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_iv).performClick();
		// Login is asynchronous; the main screen's intent is recorded once the server answers.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = TestSupport.start(shadowOf(login).getNextStartedActivity());
		// Clears the signed-in state so later tests do not start signed in.
		Tencent.reset();
	}

	// 第三方登录后，设置页打开企业二维码：二维码解出来是公司的登录邮箱
	@Test
	public void twoCodeDecodesToLoginEmail() throws Exception {
		EnterpriseSettingActivity s = TestSupport.start(tab("tab7"));
		await(() -> s.findViewById(R.id.my_sll).getVisibility() == View.VISIBLE);
		s.findViewById(R.id.two_code_rl).performClick();
		EnterpriseTwoCodeActivity code = TestSupport.start(shadowOf(s).getNextStartedActivity());
		Bitmap b = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.two_code_iv)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel row by row, the layout RGBLuminanceSource reads.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
		// decode throws if it finds no QR code, hence the throws clause; the decoded text must be
		// the company's login email.
		assertEquals("c@kafei.cn", new QRCodeReader().decode(bits).getText());
	}

	// 帮助：按 com_admin_get_help 给的地址（服务器的帮助页）加载，不显示文字
	@Test
	public void helpLoadsServerHelpPage() {
		EnterpriseHelpActivity help = TestSupport.start(tab("tab8"));
		WebView web = help.findViewById(R.id.webview);
		TextView text = help.findViewById(R.id.help_tv);
		// The help text is hidden once the page URL from com_admin_get_help has been loaded.
		await(() -> text.getVisibility() == View.GONE);
		assertEquals(TestSupport.server().url() + "/kaoqin/help.html", shadowOf(web).getLastLoadedUrl());
	}

	private android.content.Intent tab(String tag) {
		TabHost host = main.findViewById(R.id.tabhost);
		// Only the tab's content intent is returned; callers start the activity with
		// TestSupport.start.
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}
}
