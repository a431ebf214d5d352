/*
 * Helpers shared by the Robolectric tests. server() gives the single AttendanceServer for the JVM.
 * post() sends form requests straight to it to prepare data, and register() is built on post().
 * login() drives LoginActivity and then builds the screen it starts through start(). await() is
 * how the tests wait for network replies: it idles the main looper until a condition holds.
 */
package com.brideza.kafeiattendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kafei.server.AttendanceServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：本机的考勤服务器替身、等待后台请求的回调、准备账号与登录
 */
public final class TestSupport {

	private TestSupport() {
	}

	// 同一 JVM 共用一个服务器（设置 kafei.server，须在 HttpProtocol 加载之前）
	public static AttendanceServer server() {
		return AttendanceServer.shared();
	}

	// 处理主线程消息直到条件成立：请求在后台线程发出，回调进主线程消息队列
	public static void await(BooleanSupplier condition) {
		// Ten-second deadline; the condition is checked after each idle, so a condition that is
		// already true returns after one idle without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers any callbacks the background request threads have posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// 直接向服务器发表单（只用于准备数据），返回 JSON
	public static JsonObject post(String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			// Fields alternate name and value, and only values are URL-encoded: post("a","x
			// y","b","1") sends a=x+y&b=1. An odd count throws an index error, which the catch
			// turns into an AssertionError.
			for (int i = 0; i < fields.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server().url() + "/Cophix_Proj.dll").openConnection();
			// With no fields it sends a plain GET; register uses this to get a fresh ACCESS_SESS.
			conn.setRequestMethod(fields.length == 0 ? "GET" : "POST");
			if (fields.length > 0) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			// Any I/O or parsing error, including a reply that is not a JSON object, becomes a
			// test failure.
			throw new AssertionError(e);
		}
	}

	// 在服务器上注册账号：type 0 公司，1 员工
	public static JsonObject register(String email, String password, int type) {
		return register(email, password, type, "");
	}

	// 注册并绑定第三方身份 uuid_3p（空串为不绑定）
	public static JsonObject register(String email, String password, int type, String uuid_3p) {
		// Each registration first takes a new ACCESS_SESS from a bare GET, then sends both
		// password fields through DataFormatUtil.dataFormat.
		String access = post().get("ACCESS_SESS").getAsString();
		JsonObject answer = post("ACCESS_SESS", access, "opr_type", "register", "uuid_3p", uuid_3p,
				"register_type", type + "", "login_email", email,
				"password_1", DataFormatUtil.dataFormat(password), "password_2", DataFormatUtil.dataFormat(password),
				"phone", "13800000000");
		// Any result other than "success" fails the calling test, with the whole reply as the
		// message.
		if (!"success".equals(answer.get("result").getAsString())) {
			throw new AssertionError(answer.toString());
		}
		return answer;
	}

	// 通过登录界面登录（先清除保存的登录与已记录的界面），返回登录后打开的界面
	public static Activity login(String email, String password) {
		// Deleting the saved user info stops LoginActivity from skipping straight to a main
		// screen, and clearing recorded starts stops an older intent from being taken as this
		// login's.
		SaveUserInfo.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.login_email_et)).setText(email);
		((EditText) login.findViewById(R.id.login_pass_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// Login completes in the background; peek leaves the intent queued, so the get on the next
		// line still finds it.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		return start(shadowOf(login).getNextStartedActivity());
	}

	// 同一设备上装的另一个应用（用它发广播）
	public static Context otherApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		// Installing the package in the shadow PackageManager lets createPackageContext find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		try {
			return RuntimeEnvironment.getApplication().createPackageContext(info.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// 像系统那样启动一个意图指向的界面
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Only explicit intents work here: the component's class name is loaded and built with
			// setup.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

}
