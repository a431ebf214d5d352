// 代替应用的考勤服务器（内存中的数据，供测试与启动使用）：注册、登录、主菜单、版本检查
package kafei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class AccountOps implements AttendanceServer.Ops {

	// 主菜单的功能标识：与应用 strings.xml 里同名字符串的值相同
	static final String[] COMPANY_MENU = {
			"WIFI设备", // WIFI_shebei
			"考勤规则", // kao_qin_rule
			"员工",     // yuan_gong
			"查询",     // cha_xun
			"设置",     // c_shezhi
			"帮助" };   // c_help
	static final String[] STAFF_MENU = {
			"考勤",     // kao_qin
			"请假",     // qin_jia
			"审批",     // shen_pi
			"企业",     // qiye
			"设置",     // s_shezhi
			"帮助" };   // s_help

	@Override
	public void register() {
		AttendanceServer.registerPublic("register", AccountOps::register);
		AttendanceServer.registerPublic("login", AccountOps::login);
		AttendanceServer.registerPublic("login_3p", AccountOps::login3p);
		AttendanceServer.register("overall_get_main_menu", AccountOps::mainMenu);
		AttendanceServer.registerAccess("version_check_update", AccountOps::versionCheck);
	}

	// 注册：register_type 0 公司，1 员工
	static JsonObject register(Request r) {
		Model m = r.model;
		String email = r.get("login_email");
		String password = r.text("password_1");
		if (email.length() == 0 || m.accountByEmail(email) != null) {
			JsonObject o = AttendanceServer.failed(email.length() == 0 ? "邮箱不能为空" : "该邮箱已注册");
			o.addProperty("login_email", "failed");
			return o;
		}
		if (password.length() == 0 || !password.equals(r.text("password_2"))) {
			JsonObject o = AttendanceServer.failed("两次密码不一致");
			o.addProperty("password", "failed");
			return o;
		}
		Model.Account a = new Model.Account();
		a.user_id = m.nextId();
		a.email = email;
		a.password = password;
		a.type = "0".equals(r.get("register_type")) ? 0 : 1;
		a.uuid_3p = r.get("uuid_3p");
		a.phone = r.get("phone");
		if (a.type == 0) {
			Model.Company c = new Model.Company();
			c.com_id = m.nextId();
			c.login_email = email;
			c.phone = a.phone;
			m.companies.add(c);
			a.com_id = c.com_id;
		}
		m.accounts.add(a);
		JsonObject o = AttendanceServer.success();
		o.addProperty("ACCESS_SESS", accessSess(m, r.get("ACCESS_SESS")));
		return o;
	}

	// 登录：邮箱 + 密码
	static JsonObject login(Request r) {
		Model.Account a = r.model.accountByEmail(r.get("login_email"));
		if (a == null) {
			return AttendanceServer.failed("该邮箱未注册");
		}
		if (!a.password.equals(r.text("password"))) {
			return AttendanceServer.failed("密码错误");
		}
		return loggedIn(r, a);
	}

	// 第三方登录：未绑定的 uuid_3p 要先注册
	static JsonObject login3p(Request r) {
		Model.Account a = r.model.accountBy3p(r.get("uuid_3p"));
		if (a == null) {
			JsonObject o = AttendanceServer.success();
			o.addProperty("need_register", "1");
			return o;
		}
		JsonObject o = loggedIn(r, a);
		o.addProperty("need_register", "0");
		return o;
	}

	static JsonObject loggedIn(Request r, Model.Account a) {
		Model.Session s = AttendanceServer.newLogin(r.model, r.get("ACCESS_SESS"), a);
		JsonObject o = AttendanceServer.success();
		o.addProperty("ACCESS_SESS", s.ACCESS_SESS);
		o.addProperty("LOGIN_SESS", s.LOGIN_SESS);
		o.addProperty("LOGIN_TYPE", s.LOGIN_TYPE);
		o.addProperty("USER_NAME", s.USER_NAME);
		o.addProperty("OPR_ID", s.OPR_ID);
		o.addProperty("name", a.name);
		o.addProperty("user_id", a.user_id);
		if (a.type == 0) {
			Model.Company c = r.model.company(a.com_id);
			o.addProperty("com_id", a.com_id);
			o.addProperty("com_brief_name", c == null ? "" : c.com_brief_name);
		}
		return o;
	}

	// 已知的 ACCESS_SESS 原样，否则发一个新的
	static String accessSess(Model m, String ACCESS_SESS) {
		if (!m.accessSessions.contains(ACCESS_SESS)) {
			ACCESS_SESS = AttendanceServer.newSessionId();
			m.accessSessions.add(ACCESS_SESS);
		}
		return ACCESS_SESS;
	}

	// 主菜单：公司六项或员工六项；员工另给当前企业
	static JsonObject mainMenu(Request r) {
		JsonObject o = AttendanceServer.success();
		String[] items = "0".equals(r.session.LOGIN_TYPE) ? COMPANY_MENU : STAFF_MENU;
		JsonArray menu = new JsonArray();
		for (String item : items) {
			JsonObject mi = new JsonObject();
			mi.addProperty("menu_name", item);
			mi.addProperty("fun_link", item);
			menu.add(mi);
		}
		o.add("menu", menu);
		if (!"0".equals(r.session.LOGIN_TYPE)) {
			Model.Membership cur = currentMembership(r.model, r.account.email);
			Model.Company c = cur == null ? null : r.model.company(cur.com_id);
			o.addProperty("com_id", c == null ? "" : c.com_id);
			o.addProperty("com_brief_name", c == null ? "" : c.com_brief_name);
			o.addProperty("staff_db_id", cur == null ? "" : cur.staff_db_id);
		}
		return o;
	}

	// 员工当前的企业：已接受且激活的，没有就取已接受的第一家
	public static Model.Membership currentMembership(Model m, String login_email) {
		List<Model.Membership> l = m.membershipsOfStaff(login_email);
		for (Model.Membership x : l) {
			if ("20".equals(x.invite_prog) && "1".equals(x.isactive)) {
				return x;
			}
		}
		for (Model.Membership x : l) {
			if ("20".equals(x.invite_prog)) {
				return x;
			}
		}
		return null;
	}

	// 版本检查：应用版本比服务器旧时给新版本与下载地址
	static JsonObject versionCheck(Request r) {
		String app = r.get("version");
		String server = AttendanceServer.getVersion();
		JsonObject o = AttendanceServer.success();
		boolean older = compareVersion(app, server) < 0;
		o.addProperty("new_version", older ? server : app);
		o.addProperty("new_android_app_url", r.server.downloadUrl());
		o.addProperty("new_android_info_text", older ? "卡飞考勤 " + server + " 版已发布，请更新。" : "当前已是最新版本");
		return o;
	}

	// 按点分的数字比较版本号
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			try {
				c = Integer.compare(Integer.parseInt(p), Integer.parseInt(q));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
