/*
 * Robolectric tests for the normal-rule tab of the attendance-rules screen, opened through
 * RegularRuleTest.tab. Each test resets the test server and registers one company account, then
 * drives the duration picker and the toggle buttons. Every change must raise a success toast
 * before the next change starts. The page text is then compared with the fields the server stored,
 * and again after the page is reopened.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;

import kafei.server.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NormalRuleTest {

	/**
	 * Order matters: shown appends one 0/1 digit per switch in this order, so "8小时30分 1 1 0 1 0"
	 * reads as duration, assured duration, holiday, double rest, Saturday rest, Sunday rest.
	 */
	private static final int[] SWITCHES = { R.id.time_tb, R.id.jie_jia_ri_tb, R.id.double_rest, R.id.liu_rest, R.id.ri_rest };

	@Before
	public void setUp() {
		// Reset comes before register so the new company is the only one, at index 0 of the model.
		TestSupport.server().reset();
		TestSupport.register("boss@kafei.cn", "123456", 0);
	}

	// 普通免勤页打开并读到服务器设置后：时长文字与各开关（保证时长、节假日、双休、六休、日休）
	private static String shown(Activity ptmq) {
		TextView time = ptmq.findViewById(R.id.time_tv);
		// Non-empty duration text marks that the server reply has been applied; reading the
		// switches earlier would see their initial state.
		await(() -> time.getText().length() > 0);
		StringBuilder s = new StringBuilder(time.getText());
		for (int id : SWITCHES) {
			// toggleOn is read by reflection from the toggle widget and turned into 1 for on, 0
			// for off.
			s.append(' ').append((boolean) ReflectionHelpers.getField(ptmq.findViewById(id), "toggleOn") ? 1 : 0);
		}
		return s.toString();
	}

	// 每次改动都立即保存（“更改成功”）
	private static void change(Runnable click) {
		// The count taken before the click lets the wait detect the toast this click produces, not
		// one left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		click.run();
		await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
	}

	// 改工作时长与各开关：服务器保存的就是再次打开时显示的；双休与六休/日休互斥
	@Test
	public void changeNormalRule() {
		Activity ptmq = RegularRuleTest.tab(R.id.two_rb);
		assertEquals("0小时0分 0 0 0 0 0", shown(ptmq));
		change(() -> RegularRuleTest.pickTime(ptmq.findViewById(R.id.time_tv), 8, 30));
		change(() -> ptmq.findViewById(R.id.time_tb).performClick());
		change(() -> ptmq.findViewById(R.id.jie_jia_ri_tb).performClick());
		change(() -> ptmq.findViewById(R.id.liu_rest).performClick());
		// Saturday rest is on and double rest is still off.
		assertEquals("8小时30分 1 1 0 1 0", shown(ptmq));
		change(() -> ptmq.findViewById(R.id.double_rest).performClick());
		// Turning on double rest cleared Saturday rest: 1 1 0 1 0 became 1 1 1 0 0.
		assertEquals("8小时30分 1 1 1 0 0", shown(ptmq));
		Model.NormalRule n = TestSupport.server().model.companies.get(0).normalRule;
		assertEquals("1 8 30 1 1 0 0", n.assure_work_period_if + " " + n.assure_work_period_hour + " "
				+ n.assure_work_period_minute + " " + n.national_holiday_if + " " + n.weekend_2days_if + " "
				+ n.weekend_sat_only_if + " " + n.weekend_sun_only_if);
		// A fresh page reads only from the server, so matching text proves the saved values are
		// what is shown.
		Activity again = RegularRuleTest.tab(R.id.two_rb);
		assertEquals("8小时30分 1 1 1 0 0", shown(again));
	}

	// 打开时服务器回复失败：休息开关都显示为关，点开双休，服务器存的就是双休
	@Test
	public void turnOnAfterFailedLoad() {
		// Only the next load request gets this reply; its comment text becomes the toast awaited
		// below.
		TestSupport.server().failNext("com_admin_kaoqin_rule_normal_neednot_get", "{\"result\":\"failed\",\"comment\":\"busy\"}");
		Activity ptmq = RegularRuleTest.tab(R.id.two_rb);
		await(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
		change(() -> ptmq.findViewById(R.id.double_rest).performClick());
		// The click after the failed load is still saved, with double rest stored as "1".
		assertEquals("1", TestSupport.server().model.companies.get(0).normalRule.weekend_2days_if);
	}
}
