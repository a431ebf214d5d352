/*
 * Tests the company staff page: inviting an employee, editing a staff number, deleting with the
 * swipe menu, refused invitations and a camera that cannot be opened. The fake server model is
 * also edited and inspected directly. A QR code scan is simulated by firing the surface callbacks,
 * then feeding NV21 preview frames built by frame into the scanner's camera. Results move between
 * screens through result, which hands a finished screen's result to the screen that started it.
 */
package com.brideza.kafeiattendance.enterprise;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.enterprise.staff.ChooseApproveActivity;
import com.brideza.kafeiattendance.enterprise.staff.EnterpriseStaffActivity;
import com.brideza.kafeiattendance.enterprise.staff.TheNewStaffActivity;
import com.brideza.kafeiattendance.enterprise.staff.two_code.ScanTwoCodeActivity;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import kafei.server.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	/**
	 * The fake server's live model; the tests read memberships from it after actions in the UI.
	 */
	private Model model;
	private EnterpriseStaffActivity staff;
	private ListView list;

	// 公司 boss，已加入的员工李雷（lee），未加入的员工账号 wang
	@Before
	public void setUp() {
		TestSupport.server().reset();
		model = TestSupport.server().model;
		TestSupport.register("boss@firm.cn", "pw123", 0);
		TestSupport.register("lee@firm.cn", "pw123", 1);
		TestSupport.register("wang@firm.cn", "pw123", 1);
		// Locks the model before editing it, as the other tests here do, because the server
		// threads work on the same object.
		synchronized (model) {
			model.accountByEmail("lee@firm.cn").name = "李雷";
			Model.Membership lee = new Model.Membership();
			lee.staff_db_id = model.nextId();
			lee.com_id = model.companies.get(0).com_id;
			lee.login_email = "lee@firm.cn";
			lee.invite_prog = "20";
			// invite_prog "20" and isactive "1" are the values used here for a member who has
			// already joined. After an invitation, wang's membership shows invite_prog "10".
			lee.isactive = "1";
			model.memberships.add(lee);
		}
		QiYeMainActivity main = (QiYeMainActivity) TestSupport.login("boss@firm.cn", "pw123");
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		staff = TestSupport.start(shadowOf(shadowOf(tabs).getSpecByTag("tab5")).getContentAsIntent());
		list = (ListView) staff.findViewById(R.id.listView);
		// The trailing space is there because lee has no staff number, and row joins name and
		// number with a space.
		assertEquals("李雷 ", row(list, 0));
	}

	// 扫二维码填邮箱、选审批人、邀请；打开改工号；侧滑删除
	@Test
	public void inviteChangeRemoveStaff() throws Exception {
		staff.findViewById(R.id.right_iv).performClick();
		Intent request = shadowOf(staff).getNextStartedActivity();
		TheNewStaffActivity add = TestSupport.start(request);

		add.findViewById(R.id.two_code_iv).performClick();
		Intent scanRequest = shadowOf(add).getNextStartedActivity();
		ScanTwoCodeActivity scan = TestSupport.start(scanRequest);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) scan.findViewById(R.id.scan_surface)).getFakeSurfaceHolder();
		// The callback list is copied before iterating, so changes to the holder's list during
		// surfaceCreated do not disturb the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			// The fake holder never creates a surface by itself; this call is what makes the
			// scanner open the camera.
			cb.surfaceCreated(holder);
		}
		// The scanner keeps its camera in a private field named "camera", read here through
		// reflection.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// A blank frame decodes to nothing, so the scanner must stay open.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("wang@firm.cn"));
		result(add, scanRequest, scan);
		assertEquals("wang@firm.cn", text(add, R.id.login_email));

		add.findViewById(R.id.shen_pi_rl).performClick();
		Intent chooseRequest = shadowOf(add).getNextStartedActivity();
		ChooseApproveActivity choose = TestSupport.start(chooseRequest);
		ListView approvers = (ListView) choose.findViewById(R.id.listView);
		assertEquals("李雷 ", row(approvers, 0));
		// Child 1 with position 1 is the first data row, because child 0 is the refresh header.
		approvers.performItemClick(approvers.getChildAt(1), 1, 1);
		result(add, chooseRequest, choose);
		assertEquals("李雷", text(add, R.id.shen_pi_tv));

		((EditText) add.findViewById(R.id.staff_id)).setText("007");
		add.findViewById(R.id.right_tv).performClick();
		result(staff, request, add);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals("wang@firm.cn 007", row(list, 1));
		Model.Membership wang = model.membershipsOfStaff("wang@firm.cn").get(0);
		// The new membership is stored with invite_prog "10" and the chosen approver's email.
		assertEquals("10 lee@firm.cn", wang.invite_prog + " " + wang.approve_USER_NAME);

		// Child 2 and position 2 select the second data row, which is wang's.
		list.performItemClick(list.getChildAt(2), 2, 2);
		request = shadowOf(staff).getNextStartedActivity();
		TheNewStaffActivity one = TestSupport.start(request);
		await(() -> text(one, R.id.staff_id).equals("007"));
		assertEquals("wang@firm.cn 李雷", text(one, R.id.login_email) + " " + text(one, R.id.shen_pi_tv));
		((EditText) one.findViewById(R.id.staff_id)).setText("008");
		one.findViewById(R.id.right_tv).performClick();
		result(staff, request, one);
		await(() -> row(list, 1).equals("wang@firm.cn 008"));
		// wang is the same model object the server updated in place, so its fields show the edit
		// directly.
		assertEquals("008 lee@firm.cn", wang.staff_id + " " + wang.approve_USER_NAME);

		((SwipeMenuLayout) list.getChildAt(2)).getMenuView().getChildAt(0).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.justdo_tv).performClick();
		// The adapter count is one lower than before the delete, because wang's row is gone.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("李雷 ", row(list, 0));
		assertNull(model.membership(wang.staff_db_id));
	}

	// 邀请被拒：邮箱为空、未注册、已加入
	@Test
	public void inviteIsRefused() {
		staff.findViewById(R.id.right_iv).performClick();
		TheNewStaffActivity add = TestSupport.start(shadowOf(staff).getNextStartedActivity());
		String[][] cases = { { "", "邮箱不能为空!" }, { "nobody@firm.cn", "该邮箱未注册" },
				{ "lee@firm.cn", "该员工已邀请或已加入" } };
		for (String[] c : cases) {
			((EditText) add.findViewById(R.id.login_email)).setText(c[0]);
			add.findViewById(R.id.right_tv).performClick();
			await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(add.isFinishing());
		// All three refusals left the model with only lee's membership.
		assertEquals(1, model.memberships.size());
	}

	// 相机被别的应用占用：扫码界面提示打不开，不崩溃
	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraShowsError() {
		// The scanner is started directly; no scan request from the add screen is needed to test
		// camera failure.
		ScanTwoCodeActivity scan = TestSupport.start(new Intent(staff, ScanTwoCodeActivity.class));
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) scan.findViewById(R.id.scan_surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
	}

	// 打不开的相机：像被占用时那样 open 抛出 RuntimeException
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Makes every Camera.open throw, as it does when another app holds the camera.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 像系统那样把 from 结束时的结果交回 to（request 是 to 发出的意图）
	private static void result(Activity to, Intent request, Activity from) {
		await(from::isFinishing);
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	// 列表第 n 行（第 0 个子视图是下拉刷新的头部）：姓名（没有时为邮箱）与工号
	private static String row(ListView list, int n) {
		// Waits until the list is visible and has more than n + 2 children; for n = 0 that means
		// at least three children.
		await(() -> list.isShown() && list.getChildCount() > n + 2);
		View v = list.getChildAt(n + 1);
		return ((TextView) v.findViewById(R.id.staff_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.staff_id)).getText();
	}

	// 相机预览帧 640x480 NV21：亮度 255，二维码的黑点为 0，色度 128；text 为 null 时是空白画面
	private static byte[] frame(String text) throws Exception {
		// NV21 stores 640 × 480 luma bytes followed by half as many chroma bytes, 460800 bytes in
		// total.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					if (qr.get(x, y)) {
						// The 400 × 400 code is drawn from x = 120 and y = 40, which centres it:
						// 120 + 400 + 120 = 640 and 40 + 400 + 40 = 480.
						nv21[(y + 40) * 640 + x + 120] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
