// 代替应用的考勤服务器的员工一侧（内存中的数据，供测试与启动使用）：员工的企业与个人设置
package kafei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 员工账号加入或被邀请的企业（Model 的员工记录，公司“新增员工”时建立），以及员工的个人资料。
 * invite_prog 同应用：10 新邀请/申请，20 已接受，30 已拒绝（列表里不再显示），40 已退出；
 * isactive "1" 为当前考勤的企业，同一时间只激活一家。
 */
public class ComgroupOps {

	static void register() {
		AttendanceServer.register("staff_get_comgroup", ComgroupOps::comgroup);
		AttendanceServer.register("staff_get_invite_detail", ComgroupOps::inviteDetail);
		AttendanceServer.register("staff_invite_feedback", ComgroupOps::inviteFeedback);
		AttendanceServer.register("staff_apply_attend_com", ComgroupOps::applyAttendCom);
		AttendanceServer.register("staff_get_staff_info", ComgroupOps::staffInfo);
		AttendanceServer.register("staff_change_settings", ComgroupOps::changeSettings);
	}

	// 企业列表（ComgroupBean、CompanyBean）
	static JsonObject comgroup(Request r) {
		Model m = r.model;
		JsonArray arr = new JsonArray();
		for (Model.Membership ms : m.membershipsOfStaff(r.account.email)) {
			if (ms.invite_prog.equals("30")) {
				continue;
			}
			Model.Company c = m.company(ms.com_id);
			JsonObject o = new JsonObject();
			o.addProperty("com_brief_name", c.com_brief_name);
			o.addProperty("com_detail_name", c.com_detail_name);
			o.addProperty("com_id", c.com_id);
			o.addProperty("invite_prog", ms.invite_prog);
			o.addProperty("isactive", ms.isactive);
			o.addProperty("login_email", c.login_email);
			o.addProperty("staff_db_id", ms.staff_db_id);
			arr.add(o);
		}
		JsonObject o = AttendanceServer.success();
		o.add("company", arr);
		return o;
	}

	// 员工账号自己的一条员工记录
	static Model.Membership own(Request r) {
		Model.Membership ms = r.membership();
		return ms != null && ms.login_email.equals(r.account.email) ? ms : null;
	}

	// 邀请详情（EnterpriseDetailActivity、CompanyDetailBean）
	static JsonObject inviteDetail(Request r) {
		Model.Membership ms = own(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		Model.Company c = r.model.company(ms.com_id);
		JsonObject o = AttendanceServer.success();
		o.addProperty("com_id", c.com_id);
		o.addProperty("com_detail_name", c.com_detail_name);
		o.addProperty("com_brief_name", c.com_brief_name);
		o.addProperty("invite_prog", ms.invite_prog);
		o.addProperty("isactive", ms.isactive);
		o.addProperty("staff_db_id", ms.staff_db_id);
		o.addProperty("staff_id", ms.staff_id);
		o.addProperty("invite_time", ms.invite_time);
		o.addProperty("feedback_time", ms.feedback_time);
		o.addProperty("invite_words", ms.invite_words);
		return o;
	}

	// 回应邀请：接受（20）、拒绝（30）、退出（40），激活或不激活
	static JsonObject inviteFeedback(Request r) {
		Model.Membership ms = own(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		String prog = r.get("invite_prog");
		if (!prog.equals("20") && !prog.equals("30") && !prog.equals("40")) {
			return AttendanceServer.failed("邀请回应有误");
		}
		String active = prog.equals("20") && "1".equals(r.get("isactive")) ? "1" : "0";
		if (!prog.equals(ms.invite_prog)) {
			ms.feedback_time = StaffOps.nowText();
		}
		ms.invite_prog = prog;
		ms.isactive = active;
		if (active.equals("1")) {
			for (Model.Membership x : r.model.membershipsOfStaff(ms.login_email)) {
				if (x != ms) {
					x.isactive = "0";
				}
			}
		}
		return AttendanceServer.success();
	}

	// 用企业的登录邮箱申请加入：得到员工记录 staff_db_id，应用随后发 staff_invite_feedback 接受并激活
	static JsonObject applyAttendCom(Request r) {
		Model m = r.model;
		String email = r.get("login_email").trim();
		Model.Company c = null;
		for (Model.Company x : m.companies) {
			if (x.login_email.equalsIgnoreCase(email)) {
				c = x;
			}
		}
		if (c == null) {
			return AttendanceServer.failed("该邮箱没有注册企业");
		}
		Model.Membership ms = null;
		for (Model.Membership x : m.membershipsOf(c.com_id)) {
			if (x.login_email.equals(r.account.email)) {
				ms = x;
			}
		}
		if (ms != null && ms.invite_prog.equals("20")) {
			return AttendanceServer.failed("您已加入该企业");
		}
		boolean fresh = ms == null;
		if (fresh) {
			ms = new Model.Membership();
			ms.staff_db_id = m.nextId();
			ms.com_id = c.com_id;
			ms.login_email = r.account.email;
			m.memberships.add(ms);
		}
		if (fresh || !ms.invite_prog.equals("10")) {
			ms.invite_prog = "10";
			ms.isactive = "0";
			ms.applied = true;
			ms.invite_words = "";
			ms.invite_time = StaffOps.nowText();
			ms.feedback_time = "";
		}
		JsonObject o = AttendanceServer.success();
		o.addProperty("staff_db_id", ms.staff_db_id);
		return o;
	}

	// 个人资料（EmployeeSettingActivity、StaffInfoBean）
	static JsonObject staffInfo(Request r) {
		Model.Account a = r.account;
		JsonObject o = AttendanceServer.success();
		o.addProperty("sex", a.sex);
		o.addProperty("where_1", a.where_1);
		o.addProperty("where_2", a.where_2);
		o.addProperty("phone", a.phone);
		o.addProperty("name", a.name);
		o.addProperty("QQ", a.QQ);
		o.addProperty("weibo", a.weibo);
		o.addProperty("weixin", a.weixin);
		return o;
	}

	/**
	 * 修改个人资料（ChangeStaffInfoActivity）：opr_type_2 1 密码（旧、新、确认），2 姓名，3 性别，
	 * 4 所在地（省、市），5 电话，6 微信，7 QQ，8 微博
	 */
	static JsonObject changeSettings(Request r) {
		Model.Account a = r.account;
		String v = r.text("change_to");
		String v2 = r.text("change_to_2");
		switch (r.get("opr_type_2")) {
		case "1":
			if (!a.password.equals(v)) {
				return AttendanceServer.failed("旧密码错误");
			}
			if (v2.length() == 0 || !v2.equals(r.text("change_to_3"))) {
				return AttendanceServer.failed("新密码和确认密码不一致");
			}
			a.password = v2;
			break;
		case "2":
			a.name = v;
			break;
		case "3":
			a.sex = v;
			break;
		case "4":
			a.where_1 = v;
			a.where_2 = v2;
			break;
		case "5":
			a.phone = v;
			break;
		case "6":
			a.weixin = v;
			break;
		case "7":
			a.QQ = v;
			break;
		case "8":
			a.weibo = v;
			break;
		default:
			return AttendanceServer.failed("未知的修改类型");
		}
		return AttendanceServer.success();
	}
}
