// 代替应用的考勤服务器（内存中的数据，供测试与启动使用）：公司一侧的操作（Wi-Fi 设备、员工、考勤规则、设置、帮助）
package kafei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

public class CompanyOps implements AttendanceServer.Ops {

	static final String NO_COMPANY = "公司不存在";

	@Override
	public void register() {
		// Wi-Fi 设备
		AttendanceServer.register("com_admin_wifi_devices_list_get", CompanyOps::wifiList);
		AttendanceServer.register("com_admin_wifi_device_add", CompanyOps::wifiAdd);
		AttendanceServer.register("com_admin_wifi_device_update", CompanyOps::wifiUpdate);
		AttendanceServer.register("com_admin_wifi_device_remove", CompanyOps::wifiRemove);
		// 员工
		AttendanceServer.register("com_admin_staff_group_staff_get", CompanyOps::staffList);
		AttendanceServer.register("com_admin_kaoqin_get_all_staff", CompanyOps::allStaff);
		AttendanceServer.register("com_admin_staff_group_staff_add", CompanyOps::staffAdd);
		AttendanceServer.register("com_admin_staff_group_staff_one_get", CompanyOps::staffOne);
		AttendanceServer.register("com_admin_staff_group_staff_update", CompanyOps::staffUpdate);
		AttendanceServer.register("com_admin_staff_group_staff_remove", CompanyOps::staffRemove);
		// 考勤规则
		AttendanceServer.register("com_admin_kaoqin_rule_regular_list_get", CompanyOps::regularList);
		AttendanceServer.register("com_admin_kaoqin_rule_regular_add", CompanyOps::regularAdd);
		AttendanceServer.register("com_admin_kaoqin_rule_regular_remove", CompanyOps::regularRemove);
		AttendanceServer.register("com_admin_kaoqin_rule_normal_neednot_get", CompanyOps::normalGet);
		AttendanceServer.register("com_admin_kaoqin_rule_normal_neednot_update", CompanyOps::normalUpdate);
		AttendanceServer.register("com_admin_kaoqin_rule_special_get", CompanyOps::specialGet);
		AttendanceServer.register("com_admin_kaoqin_rule_special_add", CompanyOps::specialAdd);
		AttendanceServer.register("com_admin_kaoqin_rule_special_remove", CompanyOps::specialRemove);
		// 设置、帮助
		AttendanceServer.register("com_admin_setting_get_info", CompanyOps::settingGet);
		AttendanceServer.register("com_admin_setting_update_info", CompanyOps::settingUpdate);
		AttendanceServer.register("com_admin_get_help", CompanyOps::help);
	}

	// ===Wi-Fi 设备：wifiname、nickname、pos 按编码发回（WiFiAdapter 解码）===

	static JsonObject wifiList(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		JsonArray arr = new JsonArray();
		for (Model.WifiDevice w : c.wifiDevices) {
			JsonObject o = new JsonObject();
			o.addProperty("wifi_id", w.wifi_id);
			o.addProperty("macip", w.macip);
			o.addProperty("wifiname", AttendanceServer.encode(w.wifiname));
			o.addProperty("nickname", AttendanceServer.encode(w.nickname));
			o.addProperty("pos", AttendanceServer.encode(w.pos));
			arr.add(o);
		}
		JsonObject o = AttendanceServer.success();
		o.add("wifi", arr);
		return o;
	}

	static JsonObject wifiAdd(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.WifiDevice w = new Model.WifiDevice();
		w.wifi_id = r.model.nextId();
		w.macip = r.get("macip");
		w.wifiname = r.text("wifiname");
		w.nickname = r.text("nickname");
		w.pos = r.text("pos");
		c.wifiDevices.add(w);
		JsonObject o = AttendanceServer.success();
		o.addProperty("wifi_id", w.wifi_id);
		return o;
	}

	static Model.WifiDevice wifi(Model.Company c, String wifi_id) {
		for (Model.WifiDevice w : c.wifiDevices) {
			if (w.wifi_id.equals(wifi_id)) {
				return w;
			}
		}
		return null;
	}

	static JsonObject wifiUpdate(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.WifiDevice w = wifi(c, r.get("wifi_id"));
		if (w == null) {
			return AttendanceServer.failed("WiFi设备不存在");
		}
		w.nickname = r.text("nickname");
		w.pos = r.text("pos");
		return AttendanceServer.success();
	}

	static JsonObject wifiRemove(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.WifiDevice w = wifi(c, r.get("wifi_id"));
		if (w == null) {
			return AttendanceServer.failed("WiFi设备不存在");
		}
		c.wifiDevices.remove(w);
		return AttendanceServer.success();
	}

	// ===员工=======================================

	// 员工列表项：user_id、login_email、staff_db_id、staff_id、name
	static JsonObject staffItem(Model m, Model.Membership s) {
		Model.Account a = m.accountByEmail(s.login_email);
		JsonObject o = new JsonObject();
		o.addProperty("user_id", a == null ? "" : a.user_id);
		o.addProperty("login_email", s.login_email);
		o.addProperty("staff_db_id", s.staff_db_id);
		o.addProperty("staff_id", s.staff_id);
		o.addProperty("name", a == null ? "" : a.name);
		return o;
	}

	// 公司的全部员工记录（含邀请中、已拒绝、已退出的）
	static JsonObject staffList(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		JsonArray arr = new JsonArray();
		for (Model.Membership s : r.model.membershipsOf(c.com_id)) {
			arr.add(staffItem(r.model, s));
		}
		JsonObject o = AttendanceServer.success();
		o.add("staff", arr);
		return o;
	}

	// 已加入公司的员工（选审批人、查询考勤用）
	static JsonObject allStaff(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		JsonArray arr = new JsonArray();
		for (Model.Membership s : r.model.membershipsOf(c.com_id)) {
			if ("20".equals(s.invite_prog)) {
				arr.add(staffItem(r.model, s));
			}
		}
		JsonObject o = AttendanceServer.success();
		o.add("staff", arr);
		return o;
	}

	// 用登录邮箱邀请员工账号
	static JsonObject staffAdd(Request r) {
		Model m = r.model;
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		String email = r.get("login_email");
		Model.Account a = m.accountByEmail(email);
		if (a == null) {
			return AttendanceServer.failed("该邮箱未注册");
		}
		if (a.type != 1) {
			return AttendanceServer.failed("该邮箱不是员工账号");
		}
		Model.Membership s = null;
		for (Model.Membership x : m.membershipsOf(c.com_id)) {
			if (x.login_email.equals(email)) {
				s = x;
			}
		}
		if (s != null && ("10".equals(s.invite_prog) || "20".equals(s.invite_prog))) {
			return AttendanceServer.failed("该员工已邀请或已加入");
		}
		if (s == null) {
			s = new Model.Membership();
			s.staff_db_id = m.nextId();
			s.com_id = c.com_id;
			s.login_email = email;
			m.memberships.add(s);
		}
		s.staff_id = r.get("staff_id");
		s.approve_USER_NAME = r.get("approve_USER_NAME");
		s.invite_words = r.text("invite_words");
		s.invite_prog = "10";
		s.isactive = "0";
		s.applied = false;
		s.invite_time = now();
		s.feedback_time = "";
		return AttendanceServer.success();
	}

	// 公司里的一条员工记录
	static Model.Membership staffOf(Request r, Model.Company c) {
		Model.Membership s = r.membership();
		return s != null && s.com_id.equals(c.com_id) ? s : null;
	}

	// 一个员工：工号与审批人姓名（没有姓名时为登录邮箱）
	static JsonObject staffOne(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.Membership s = staffOf(r, c);
		if (s == null) {
			return AttendanceServer.failed("员工不存在");
		}
		JsonObject o = AttendanceServer.success();
		o.addProperty("staff_id", s.staff_id);
		o.addProperty("approve_name", displayName(r.model, s.approve_USER_NAME));
		return o;
	}

	static String displayName(Model m, String USER_NAME) {
		Model.Account a = m.accountByEmail(USER_NAME);
		if (a != null && a.name.length() > 0) {
			return a.name;
		}
		return USER_NAME;
	}

	// 改工号与审批人：approve_USER_NAME 为空时保留原审批人（应用未重选审批人时发空串）
	static JsonObject staffUpdate(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.Membership s = staffOf(r, c);
		if (s == null) {
			return AttendanceServer.failed("员工不存在");
		}
		s.staff_id = r.get("staff_id");
		if (r.get("approve_USER_NAME").length() > 0) {
			s.approve_USER_NAME = r.get("approve_USER_NAME");
		}
		JsonObject o = AttendanceServer.success();
		o.addProperty("staff_db_id", s.staff_db_id);
		return o;
	}

	static JsonObject staffRemove(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.Membership s = staffOf(r, c);
		if (s == null) {
			return AttendanceServer.failed("员工不存在");
		}
		r.model.memberships.remove(s);
		return AttendanceServer.success();
	}

	// ===考勤规则===================================

	// 规律考勤：title 原文发回
	static JsonObject regularList(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		JsonArray arr = new JsonArray();
		for (Model.RegularRule k : c.regularRules) {
			JsonObject o = new JsonObject();
			o.addProperty("kaoqin_id", k.kaoqin_id);
			o.addProperty("title", k.title);
			o.addProperty("left_time", k.left_time);
			o.addProperty("right_time", k.right_time);
			o.addProperty("kaoqin_type", k.kaoqin_type);
			arr.add(o);
		}
		JsonObject o = AttendanceServer.success();
		o.add("rule", arr);
		return o;
	}

	static Model.RegularRule regular(Model.Company c, String kaoqin_id) {
		for (Model.RegularRule k : c.regularRules) {
			if (k.kaoqin_id.equals(kaoqin_id)) {
				return k;
			}
		}
		return null;
	}

	// 新增；带已有的 kaoqin_id 时为修改
	static JsonObject regularAdd(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		if (r.get("left_time").length() == 0 || r.get("right_time").length() == 0) {
			return AttendanceServer.failed("缺少上班或下班时间");
		}
		Model.RegularRule k = regular(c, r.get("kaoqin_id"));
		if (k == null) {
			k = new Model.RegularRule();
			k.kaoqin_id = r.model.nextId();
			c.regularRules.add(k);
		}
		k.title = r.text("title");
		k.left_time = r.get("left_time");
		k.right_time = r.get("right_time");
		if (r.get("kaoqin_type").length() > 0) {
			k.kaoqin_type = r.get("kaoqin_type");
		}
		return AttendanceServer.success();
	}

	static JsonObject regularRemove(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.RegularRule k = regular(c, r.get("kaoqin_id"));
		if (k == null) {
			return AttendanceServer.failed("考勤规则不存在");
		}
		c.regularRules.remove(k);
		return AttendanceServer.success();
	}

	static JsonObject normalGet(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.NormalRule n = c.normalRule;
		JsonObject o = AttendanceServer.success();
		o.addProperty("assure_work_period_if", n.assure_work_period_if);
		o.addProperty("assure_work_period_hour", n.assure_work_period_hour);
		o.addProperty("assure_work_period_minute", n.assure_work_period_minute);
		o.addProperty("national_holiday_if", n.national_holiday_if);
		o.addProperty("weekend_2days_if", n.weekend_2days_if);
		o.addProperty("weekend_sat_only_if", n.weekend_sat_only_if);
		o.addProperty("weekend_sun_only_if", n.weekend_sun_only_if);
		return o;
	}

	// 只改请求里带了的项
	static JsonObject normalUpdate(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.NormalRule n = c.normalRule;
		n.assure_work_period_if = r.has("assure_work_period_if") ? r.get("assure_work_period_if") : n.assure_work_period_if;
		n.assure_work_period_hour = r.has("assure_work_period_hour") ? r.get("assure_work_period_hour") : n.assure_work_period_hour;
		n.assure_work_period_minute = r.has("assure_work_period_minute") ? r.get("assure_work_period_minute") : n.assure_work_period_minute;
		n.national_holiday_if = r.has("national_holiday_if") ? r.get("national_holiday_if") : n.national_holiday_if;
		n.weekend_2days_if = r.has("weekend_2days_if") ? r.get("weekend_2days_if") : n.weekend_2days_if;
		n.weekend_sat_only_if = r.has("weekend_sat_only_if") ? r.get("weekend_sat_only_if") : n.weekend_sat_only_if;
		n.weekend_sun_only_if = r.has("weekend_sun_only_if") ? r.get("weekend_sun_only_if") : n.weekend_sun_only_if;
		return AttendanceServer.success();
	}

	// 特殊考勤日：与 ref_from_datetime..ref_to_datetime 相交的（to_date 是结束日的后一天）
	static JsonObject specialGet(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		LocalDate from = date(r.get("ref_from_datetime"));
		LocalDate to = date(r.get("ref_to_datetime"));
		JsonArray arr = new JsonArray();
		for (Model.SpecialDay d : c.specialDays) {
			LocalDate f = date(d.from_date);
			LocalDate t = date(d.to_date);
			if ((to == null || f == null || f.isBefore(to)) && (from == null || t == null || t.isAfter(from))) {
				JsonObject o = new JsonObject();
				o.addProperty("special_kaoqin_id", d.special_kaoqin_id);
				o.addProperty("from_date", d.from_date);
				o.addProperty("to_date", d.to_date);
				o.addProperty("is_kaoqin", d.is_kaoqin);
				arr.add(o);
			}
		}
		JsonObject o = AttendanceServer.success();
		o.add("special_rule", arr);
		return o;
	}

	static JsonObject specialAdd(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		Model.SpecialDay d = new Model.SpecialDay();
		d.special_kaoqin_id = r.model.nextId();
		d.from_date = r.get("from_date");
		d.to_date = r.get("to_date");
		d.is_kaoqin = r.get("is_kaoqin");
		c.specialDays.add(d);
		JsonObject o = AttendanceServer.success();
		o.addProperty("special_kaoqin_id", d.special_kaoqin_id);
		return o;
	}

	static JsonObject specialRemove(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		for (Iterator<Model.SpecialDay> it = c.specialDays.iterator(); it.hasNext();) {
			if (it.next().special_kaoqin_id.equals(r.get("special_kaoqin_id"))) {
				it.remove();
				return AttendanceServer.success();
			}
		}
		return AttendanceServer.failed("特殊考勤日不存在");
	}

	// 日期 "yyyy-M-d"（可带前导 0，可带时间），读不出时为 null
	public static LocalDate date(String s) {
		if (s == null) {
			return null;
		}
		String[] p = s.trim().split("[ T]")[0].split("-");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	// ===设置=======================================

	// 公司信息：原文发回（where_1 省，where_2 市）
	static JsonObject settingGet(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		JsonObject o = AttendanceServer.success();
		o.addProperty("com_brief_name", c.com_brief_name);
		o.addProperty("phone", c.phone);
		o.addProperty("web", c.web);
		o.addProperty("where_1", c.province);
		o.addProperty("where_2", c.city);
		o.addProperty("main_bussiness", c.main_business);
		o.addProperty("com_detail_name", c.com_detail_name);
		o.addProperty("com_detail_address", c.address);
		return o;
	}

	/**
	 * 改公司信息，opr_type_2 按 SettingEditActivity 发的：1 密码（change_to 旧、change_to_2 新、
	 * change_to_3 确认），2 简称，3 电话，4 网址，5 主营业务，6 所在地（省、市、区），
	 * 7 详细地址，8 全称。
	 */
	static JsonObject settingUpdate(Request r) {
		Model.Company c = r.company();
		if (c == null) {
			return AttendanceServer.failed(NO_COMPANY);
		}
		String to = r.text("change_to");
		switch (r.get("opr_type_2")) {
		case "1":
			Model.Account a = r.model.accountByEmail(c.login_email);
			if (a == null || !a.password.equals(to)) {
				return AttendanceServer.failed("原密码错误");
			}
			if (r.text("change_to_2").length() == 0 || !r.text("change_to_2").equals(r.text("change_to_3"))) {
				return AttendanceServer.failed("两次密码不一致");
			}
			a.password = r.text("change_to_2");
			break;
		case "2":
			c.com_brief_name = to;
			break;
		case "3":
			c.phone = to;
			break;
		case "4":
			c.web = to;
			break;
		case "5":
			c.main_business = to;
			break;
		case "6":
			c.province = to;
			c.city = r.text("change_to_2");
			c.district = r.text("change_to_3");
			break;
		case "7":
			c.address = to;
			break;
		case "8":
			c.com_detail_name = to;
			break;
		default:
			return AttendanceServer.failed("未知的修改项");
		}
		return AttendanceServer.success();
	}

	// 常见问题：帮助页地址与一段文字
	static JsonObject help(Request r) {
		JsonObject o = AttendanceServer.success();
		o.addProperty("help_info_url", r.server.url() + "/kaoqin/help.html");
		o.addProperty("help_info_text", "公司在“WIFI设备”里登记无线路由器，在“考勤规则”里设定上下班时间，在“员工”里邀请员工；员工连上公司 Wi-Fi 即可打卡。");
		return o;
	}
}
