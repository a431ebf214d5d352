/*
 * Tests the company's WiFi device page: adding a device from the router the phone is connected to,
 * listing, editing, and deleting with the swipe menu. Further tests cover empty input, a non-JSON
 * refresh reply and a network error during delete. Each test starts from a reset server and a
 * logged-in company owner, and reopens the WiFi tab through wifiTab. Devices are checked both in
 * the list rows and in the server model's company.
 */
package com.brideza.kafeiattendance.enterprise;

import static com.brideza.kafeiattendance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.TestSupport;
import com.brideza.kafeiattendance.enterprise.wifi.AddWiFiDiviceActivity;
import com.brideza.kafeiattendance.enterprise.wifi.EnterpriseWIFIDiviceActivity;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuLayout;

import kafei.server.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiDeviceTest {

	/**
	 * Set as the connected network's BSSID, which the add screen shows as the device MAC.
	 */
	private static final String MAC = "a4:56:02:7b:1c:e0";

	private QiYeMainActivity main;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.register("boss@firm.cn", "pw123", 0);
		main = (QiYeMainActivity) TestSupport.login("boss@firm.cn", "pw123");
	}

	// 新增（MAC 取自连接的路由器）、列表、修改、侧滑删除
	@Test
	public void addListEditRemoveDevice() {
		// The connection info is installed before the tab opens, so the add screen can read the
		// MAC and SSID when it starts.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(MAC);
		// The SSID is given in quotes, as Android reports it, but the list shows it without them.
		shadowOf(info).setSSID("\"KafeiOffice\"");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
		EnterpriseWIFIDiviceActivity wifi = wifiTab();
		// The back label reads 菜单 because this page is opened from the side menu.
		assertEquals("菜单", ((TextView) wifi.findViewById(R.id.back_word_tv)).getText().toString());
		wifi.findViewById(R.id.right_iv).performClick();
		Intent request = shadowOf(wifi).getNextStartedActivity();
		AddWiFiDiviceActivity add = TestSupport.start(request);
		assertEquals(MAC, ((TextView) add.findViewById(R.id.macip_tv)).getText().toString());
		confirm(add, "前台", "一楼");
		result(wifi, request, add);
		ListView list = (ListView) wifi.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		// A row reads "nickname (wifi name) position".
		assertEquals("前台 (KafeiOffice) 一楼", row(list, 0));
		Model.WifiDevice device = company().wifiDevices.get(0);
		assertEquals(MAC + " KafeiOffice 前台 一楼", device.macip + " " + device.wifiname + " " + device.nickname + " " + device.pos);

		// 再打开的列表来自服务器；点一行修改
		wifi = wifiTab();
		list = (ListView) wifi.findViewById(R.id.listView);
		await(list::isShown);
		assertEquals("前台 (KafeiOffice) 一楼", row(list, 0));
		// Child 1 with position 1 is the first device row, after the refresh header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		request = shadowOf(wifi).getNextStartedActivity();
		AddWiFiDiviceActivity change = TestSupport.start(request);
		assertEquals("前台", ((EditText) change.findViewById(R.id.nickname_et)).getText().toString());
		confirm(change, "大门", "一楼东");
		result(wifi, request, change);
		assertEquals("大门 (KafeiOffice) 一楼东", row(list, 0));
		// device is the model object the server edited in place, so it reflects the change without
		// being looked up again.
		assertEquals("大门 一楼东", device.nickname + " " + device.pos);

		((SwipeMenuLayout) list.getChildAt(1)).getMenuView().getChildAt(0).performClick();
		ListView shown = list;
		await(() -> !shown.isShown());
		assertTrue(company().wifiDevices.isEmpty());
	}

	// 没连 WiFi（没有 MAC）或名称、位置为空都不提交
	@Test
	public void emptyFieldIsRefused() {
		EnterpriseWIFIDiviceActivity wifi = wifiTab();
		wifi.findViewById(R.id.right_iv).performClick();
		AddWiFiDiviceActivity add = TestSupport.start(shadowOf(wifi).getNextStartedActivity());
		((EditText) add.findViewById(R.id.nickname_et)).setText("前台");
		((EditText) add.findViewById(R.id.pos_et)).setText("一楼");
		add.findViewById(R.id.right_tv).performClick();
		assertEquals("请连接WIFI，填写设备名称和位置", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(company().wifiDevices.isEmpty());
	}

	// 下拉刷新得到的不是 JSON：列表不再留着已清空的旧行（侧滑删除旧行会越界）
	@Test
	public void failedRefreshEmptiesShownList() {
		EnterpriseWIFIDiviceActivity wifi = tabWithDevice();
		ListView list = (ListView) wifi.findViewById(R.id.listView);
		// The next list request returns an HTML body instead of JSON.
		TestSupport.server().failNext("com_admin_wifi_devices_list_get", "<html>error</html>");
		wifi.onRefresh();
		// The test waits until the adapter count drops to 2, so the cleared device row is no
		// longer counted.
		await(() -> list.getAdapter().getCount() == 2);
	}

	// 删除时网络出错：提示并关掉等待框，设备还在
	@Test
	public void deleteNetworkErrorClosesDialog() {
		EnterpriseWIFIDiviceActivity wifi = tabWithDevice();
		ListView list = (ListView) wifi.findViewById(R.id.listView);
		// A null body makes the next remove request fail. The app is expected to report that as a
		// network error.
		TestSupport.server().failNext("com_admin_wifi_device_remove", null);
		((SwipeMenuLayout) list.getChildAt(1)).getMenuView().getChildAt(0).performClick();
		await(() -> "请检查网络设备！".equals(ShadowToast.getTextOfLatestToast()));
		// The waiting dialog opened for the delete must be closed after the error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, company().wifiDevices.size());
	}

	// 服务器上有一台设备，打开 WiFi 标签等它显示出来
	private EnterpriseWIFIDiviceActivity tabWithDevice() {
		Model.WifiDevice d = new Model.WifiDevice();
		d.wifi_id = TestSupport.server().model.nextId();
		d.macip = MAC;
		d.wifiname = "KafeiOffice";
		d.nickname = "前台";
		d.pos = "一楼";
		// Locks the model while adding the device, because server threads read the same company
		// list.
		synchronized (TestSupport.server().model) {
			company().wifiDevices.add(d);
		}
		EnterpriseWIFIDiviceActivity wifi = wifiTab();
		assertEquals("前台 (KafeiOffice) 一楼", row((ListView) wifi.findViewById(R.id.listView), 0));
		return wifi;
	}

	private EnterpriseWIFIDiviceActivity wifiTab() {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		return TestSupport.start(shadowOf(shadowOf(tabs).getSpecByTag("tab1")).getContentAsIntent());
	}

	private static Model.Company company() {
		return TestSupport.server().model.companies.get(0);
	}

	private static void confirm(Activity screen, String nickname, String pos) {
		((EditText) screen.findViewById(R.id.nickname_et)).setText(nickname);
		((EditText) screen.findViewById(R.id.pos_et)).setText(pos);
		screen.findViewById(R.id.right_tv).performClick();
	}

	// 像系统那样把 from 结束时的结果交回 to（request 是 to 发出的意图）
	private static void result(Activity to, Intent request, Activity from) {
		await(from::isFinishing);
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	// 列表第 n 行（第 0 个子视图是下拉刷新的头部）显示的文字
	private static String row(ListView list, int n) {
		// For n = 0 this waits for at least three children: the header, the row and one more view.
		await(() -> list.getChildCount() > n + 2);
		View v = list.getChildAt(n + 1);
		return ((TextView) v.findViewById(R.id.item_wifi_nick)).getText() + " "
				+ ((TextView) v.findViewById(R.id.item_wifi_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.item_weizhi)).getText();
	}
}
