/*
 * Checks the splash screen BufferedPageActivity: it starts DetectionService, requests an
 * ACCESS_SESS, and moves on to LoginActivity whether or not the reply carries a session.
 */
package com.brideza.kafeiattendance.activity;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.util.SaveUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server().reset();
	}

	// 启动页：取得 ACCESS_SESS，启动检测服务，进入登录页
	@Test
	public void splashGetsAccessSessionAndOpensLogin() {
		final BufferedPageActivity splash = Robolectric.buildActivity(BufferedPageActivity.class).setup().get();
		assertEquals(DetectionService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(SaveUserInfo.getInstance(splash).getACCESS_SESS().isEmpty());
	}

	// 回复不是 JSON 或没有 ACCESS_SESS：同网络出错，稍后仍进入登录页
	@Test
	public void splashWithoutSessionStillOpensLogin() {
		for (String reply : new String[] { "<html>error</html>", "{}" }) {
			// failNext makes the server answer the next ACCESS_SESS request with this body: first
			// text that is not JSON, then JSON without the key.
			TestSupport.server().failNext("ACCESS_SESS", reply);
			final BufferedPageActivity splash = Robolectric.buildActivity(BufferedPageActivity.class).setup().get();
			await(() -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
