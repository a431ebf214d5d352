/*
 * Drives the app the way a launcher and the system would, with no user input. It starts the shared
 * AttendanceServer and builds the launcher activity, then loops. Each pass turns a recorded
 * activity start into a new ActivityController and a recorded service start into a
 * ServiceController. Each pass also idles the main looper and sleeps briefly, so replies from
 * background threads reach the UI. The loop ends once no screen has opened for QUIET ms and either
 * no service is running or SERVICE_MAX ms have passed. Printing walks the window's view tree and
 * any dialogs that are showing.
 */
package com.brideza.kafeiattendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideza.kafeiattendance.http_protocol.HttpProtocol;

import kafei.server.AttendanceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动程序（不是测试）：启动考勤服务器替身，把服务器设置指向它，像桌面启动器那样打开应用，
 * 之后只做系统的事（按意图建立应用自己打开的界面与服务），不点击；打印每个界面的类名与看得见的文字。
 * 没有新界面打开几秒、服务也都结束后停止。
 * 运行：mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	// 没有新界面打开多久后停止（毫秒）；服务最多等多久
	private static final long QUIET = 5000;
	/**
	 * Both limits are measured from the last screen start: with 5000 and 40000, a run ends 5 s
	 * after the last screen if no service is running, otherwise when the services stop or 40 s
	 * have passed.
	 */
	private static final long SERVICE_MAX = 40000;

	@Test
	public void start() throws Exception {
		// Creates the shared server before HttpProtocol is first used on the next line.
		AttendanceServer.shared();
		System.out.println("== 服务器 kafei.server: " + HttpProtocol.SERVER_HOST + "（请求地址 " + HttpProtocol.SERVER_URL + "）");
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> current = null;
		List<ServiceController<? extends Service>> services = new ArrayList<>();
		long last = System.currentTimeMillis();
		while (true) {
			if (next != null) {
				// Intents with no explicit component cannot be built as an activity here, so they
				// are only logged.
				if (next.getComponent() == null) {
					System.out.println("== 应用外的意图（不处理）: " + next);
				} else {
					// The outgoing screen is printed and paused before the new one is built, then
					// stopped afterwards; it is destroyed only if it called finish.
					if (current != null) {
						print(current.get());
						current.pause();
					}
					ActivityController<? extends Activity> opened = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
					if (current != null) {
						current.stop();
						if (current.get().isFinishing()) {
							current.destroy();
						}
					}
					current = opened;
				}
				// Any intent, including an unhandled one, resets the quiet timer.
				last = System.currentTimeMillis();
			}
			// At most one service start is taken per pass; further queued starts are picked up on
			// later passes.
			Intent s = shadowOf(app).getNextStartedService();
			if (s != null) {
				System.out.println("== 服务启动: " + s.getComponent().getClassName());
				services.add(Robolectric.buildService(
						Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1));
			}
			// Iterates over a copy so that stopped controllers can be removed from services inside
			// the loop.
			for (ServiceController<? extends Service> c : new ArrayList<>(services)) {
				if (shadowOf(c.get()).isStoppedBySelf()) {
					System.out.println("== 服务结束: " + c.get().getClass().getName());
					c.destroy();
					services.remove(c);
				}
			}
			long quiet = System.currentTimeMillis() - last;
			if (quiet > QUIET && (services.isEmpty() || quiet > SERVICE_MAX)) {
				break;
			}
			// Runs queued main-thread work, including callbacks posted by request threads, before
			// the next started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		if (current != null) {
			print(current.get());
		}
		System.out.println("== 结束（" + QUIET / 1000 + " 秒内没有新界面）");
	}

	// 界面的类名与看得见的文字，以及正在显示的对话框的文字
	private static void print(Activity a) {
		System.out.println("== 界面: " + a.getClass().getName());
		texts(a.getWindow().getDecorView(), "   ");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) {
				System.out.println("   [对话框]");
				texts(d.getWindow().getDecorView(), "     ");
			}
		}
	}

	private static void texts(View v, String indent) {
		// isShown is false if this view or any ancestor is not visible, so hidden subtrees are
		// skipped entirely.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text wins over hint; a hint is printed in parentheses only when the text is empty.
			if (t.getText().length() > 0) {
				System.out.println(indent + t.getText());
			} else if (t.getHint() != null && t.getHint().length() > 0) {
				System.out.println(indent + "（" + t.getHint() + "）");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), indent);
			}
		}
	}
}
