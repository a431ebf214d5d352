// 代替应用的考勤服务器的员工一侧（内存中的数据，供测试与启动使用）：请假与审批
package kafei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假申请，以及审批人对请假与考勤异常解释的审批。
 * 审批人：员工记录的 approve_USER_NAME（公司为该员工选的审批人的登录邮箱）对应的员工账号。
 * leave_approve_prog 同应用：10 已申请，20 已拒绝，30 已批准。
 * 请假的 from_datetime、to_datetime 为 yyyy-MM-dd，to_datetime 是最后一天的下一天（应用发来时已加一天）。
 */
public class LeaveOps {

	// 一条请假
	public static class Leave {
		public String leave_id;
		public String staff_db_id;
		public String com_id;
		public String from_datetime;
		public String to_datetime;  // 不含
		public String leave_type;
		public String description = "";
		public String leave_approve_prog = "10";
		public String ApplyDT;
		public String leave_approve_action_time = "";
	}

	static final String LEAVES = "leaves";

	static void register() {
		AttendanceServer.register("leave_askfor_new", LeaveOps::askforNew);
		AttendanceServer.register("leave_askfor_update", LeaveOps::askforUpdate);
		AttendanceServer.register("leave_check", LeaveOps::check);
		AttendanceServer.register("leave_history_get", LeaveOps::history);
		AttendanceServer.register("leave_remove", LeaveOps::remove);
		AttendanceServer.register("approve_get_list", LeaveOps::approveList);
		AttendanceServer.register("approve_kaoqin_get_ab_info", LeaveOps::approveKaoqinInfo);
		AttendanceServer.register("approve_kaoqin_ab_doapprove", LeaveOps::approveKaoqin);
		AttendanceServer.register("approve_leave_get_one_info", LeaveOps::approveLeaveInfo);
		AttendanceServer.register("approve_leave_check_doapprove", LeaveOps::approveLeave);
	}

	static Leave leave(Model m, String leave_id) {
		for (Leave l : m.<Leave>list(LEAVES)) {
			if (l.leave_id.equals(leave_id)) {
				return l;
			}
		}
		return null;
	}

	// 某员工某天已批准的请假，没有为 null
	static Leave approvedLeave(Model m, String staff_db_id, LocalDate d) {
		for (Leave l : m.<Leave>list(LEAVES)) {
			if (l.staff_db_id.equals(staff_db_id) && "30".equals(l.leave_approve_prog)
					&& !d.isBefore(StaffOps.date(l.from_datetime)) && d.isBefore(StaffOps.date(l.to_datetime))) {
				return l;
			}
		}
		return null;
	}

	// 员工自己的一条请假
	static Leave ownLeave(Request r, Model.Membership ms) {
		Leave l = leave(r.model, r.get("leave_id"));
		return l != null && l.staff_db_id.equals(ms.staff_db_id) ? l : null;
	}

	// 把请求里的日期、类型、说明填进请假；日期有误时返回失败说明
	static String fill(Request r, Leave l) {
		LocalDate from = StaffOps.date(r.get("from_datetime"));
		LocalDate to = StaffOps.date(r.get("to_datetime"));
		if (from == null || to == null || !from.isBefore(to)) {
			return "日期有误";
		}
		l.from_datetime = from.format(StaffOps.DATE);
		l.to_datetime = to.format(StaffOps.DATE);
		l.leave_type = r.get("leave_type");
		l.description = r.text("description");
		return null;
	}

	// 请假申请（EmployeeDayOffActivity）
	static JsonObject askforNew(Request r) {
		Model m = r.model;
		Model.Membership ms = StaffOps.member(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		Leave l = new Leave();
		String bad = fill(r, l);
		if (bad != null) {
			return AttendanceServer.failed(bad);
		}
		l.leave_id = m.nextId();
		l.staff_db_id = ms.staff_db_id;
		l.com_id = ms.com_id;
		l.ApplyDT = StaffOps.nowText();
		m.<Leave>list(LEAVES).add(l);
		return AttendanceServer.success();
	}

	// 修改请假：只在未审批时
	static JsonObject askforUpdate(Request r) {
		Model.Membership ms = StaffOps.member(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		Leave l = ownLeave(r, ms);
		if (l == null) {
			return AttendanceServer.failed("请假记录不存在");
		}
		if (!l.leave_approve_prog.equals("10")) {
			return AttendanceServer.failed("已审批的请假不能修改");
		}
		Leave n = new Leave();
		String bad = fill(r, n);
		if (bad != null) {
			return AttendanceServer.failed(bad);
		}
		l.from_datetime = n.from_datetime;
		l.to_datetime = n.to_datetime;
		l.leave_type = n.leave_type;
		l.description = n.description;
		return AttendanceServer.success();
	}

	// 一条请假的详情（DayoffDetailBean、ApproveqingjiaDetailBean 的字段）
	static JsonObject detail(Leave l) {
		JsonObject o = AttendanceServer.success();
		o.addProperty("leave_id", l.leave_id);
		o.addProperty("from_datetime", l.from_datetime);
		o.addProperty("to_datetime", l.to_datetime);
		o.addProperty("description", l.description);
		o.addProperty("leave_type", l.leave_type);
		o.addProperty("leave_approve_prog", l.leave_approve_prog);
		o.addProperty("ApplyDT", l.ApplyDT);
		o.addProperty("leave_approve_action_time", l.leave_approve_action_time);
		// 批准后请假的日子在考勤里记为请假
		o.addProperty("synch_kaoqin_abnormal", "30".equals(l.leave_approve_prog) ? "1" : "0");
		return o;
	}

	// 查看自己的一条请假（DayOffDetailActivity）
	static JsonObject check(Request r) {
		Model.Membership ms = StaffOps.member(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		Leave l = ownLeave(r, ms);
		if (l == null) {
			return AttendanceServer.failed("请假记录不存在");
		}
		return detail(l);
	}

	// 与 ref_from_datetime 到 ref_to_datetime（不含）相交的请假：员工本人或公司查询（DayOffListBean）
	static JsonObject history(Request r) {
		Model.Membership ms = StaffOps.member(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		LocalDate from = StaffOps.date(r.get("ref_from_datetime"));
		LocalDate to = StaffOps.date(r.get("ref_to_datetime"));
		if (from == null || to == null) {
			return AttendanceServer.failed("日期有误");
		}
		JsonArray arr = new JsonArray();
		for (Leave l : r.model.<Leave>list(LEAVES)) {
			if (l.staff_db_id.equals(ms.staff_db_id) && StaffOps.date(l.from_datetime).isBefore(to)
					&& StaffOps.date(l.to_datetime).isAfter(from)) {
				JsonObject o = new JsonObject();
				o.addProperty("leave_id", l.leave_id);
				o.addProperty("from_datetime", l.from_datetime);
				o.addProperty("to_datetime", l.to_datetime);
				o.addProperty("leave_type", l.leave_type);
				o.addProperty("leave_approve_prog", l.leave_approve_prog);
				arr.add(o);
			}
		}
		JsonObject o = AttendanceServer.success();
		o.add("record", arr);
		return o;
	}

	// 删除请假：只在未审批时
	static JsonObject remove(Request r) {
		Model.Membership ms = StaffOps.member(r);
		if (ms == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		Leave l = ownLeave(r, ms);
		if (l == null) {
			return AttendanceServer.failed("请假记录不存在");
		}
		if (!l.leave_approve_prog.equals("10")) {
			return AttendanceServer.failed("只有未批示的才能删除");
		}
		r.model.<Leave>list(LEAVES).remove(l);
		return AttendanceServer.success();
	}

	// ===审批=============================
	// 审批人（请求的账号）负责的员工记录：请求 staff_db_id 所在公司里审批人是他的
	static List<Model.Membership> approvees(Request r) {
		List<Model.Membership> l = new ArrayList<Model.Membership>();
		Model.Membership self = StaffOps.member(r);
		if (self == null) {
			return l;
		}
		for (Model.Membership ms : r.model.membershipsOf(self.com_id)) {
			if (ms.approve_USER_NAME.equalsIgnoreCase(r.account.email)) {
				l.add(ms);
			}
		}
		return l;
	}

	static Model.Membership approvee(Request r, String staff_db_id) {
		for (Model.Membership ms : approvees(r)) {
			if (ms.staff_db_id.equals(staff_db_id)) {
				return ms;
			}
		}
		return null;
	}

	static final String NOT_APPROVER = "您不是该员工的审批人";

	// 某时间是否在 from 到 to（不含）的日子里
	static boolean within(String datetime, LocalDate from, LocalDate to) {
		LocalDate d = StaffOps.date(datetime);
		return d != null && !d.isBefore(from) && d.isBefore(to);
	}

	// 审批列表：该月里审批人负责的员工的请假申请与考勤异常解释（ApproveListBean）
	static JsonObject approveList(Request r) {
		Model m = r.model;
		if (StaffOps.member(r) == null) {
			return AttendanceServer.failed(StaffOps.NO_STAFF);
		}
		LocalDate from = StaffOps.date(r.get("ref_from_datetime"));
		LocalDate to = StaffOps.date(r.get("ref_to_datetime"));
		if (from == null || to == null) {
			return AttendanceServer.failed("日期有误");
		}
		JsonArray leaves = new JsonArray();
		JsonArray kaoqins = new JsonArray();
		for (Model.Membership ms : approvees(r)) {
			Model.Account a = m.accountByEmail(ms.login_email);
			String name = a == null ? "" : a.name;
			for (Leave l : m.<Leave>list(LEAVES)) {
				if (l.staff_db_id.equals(ms.staff_db_id) && within(l.ApplyDT, from, to)) {
					JsonObject o = new JsonObject();
					o.addProperty("leave_id", l.leave_id);
					o.addProperty("from_datetime", l.from_datetime);
					o.addProperty("to_datetime", l.to_datetime);
					o.addProperty("leave_type", l.leave_type);
					o.addProperty("leave_approve_prog", l.leave_approve_prog);
					o.addProperty("staff_id", ms.staff_id);
					o.addProperty("name", name);
					o.addProperty("login_email", ms.login_email);
					o.addProperty("OrderDT", l.ApplyDT);
					leaves.add(o);
				}
			}
			for (StaffOps.Record k : m.<StaffOps.Record>list(StaffOps.RECORDS)) {
				if (k.staff_db_id.equals(ms.staff_db_id) && within(k.explain_datetime, from, to)) {
					JsonObject o = new JsonObject();
					String type = StaffOps.abType(m, k);
					o.addProperty("kaoqin_id", k.kaoqin_id);
					o.addProperty("actual_kaoqin_id", k.actual_kaoqin_id);
					o.addProperty("kaoqin_date", k.date);
					o.addProperty("staff_id", ms.staff_id);
					o.addProperty("name", name);
					o.addProperty("login_email", ms.login_email);
					o.addProperty("OrderDT", k.explain_datetime);
					o.addProperty("kaoqin_ab_type", type);
					o.addProperty("kaoqin_ab_approve_prog", StaffOps.approveProg(type, k));
					kaoqins.add(o);
				}
			}
		}
		JsonObject o = AttendanceServer.success();
		o.add("leave_record", leaves);
		o.add("kaoqin_record", kaoqins);
		return o;
	}

	// 审批人要看的一条考勤记录；不是他负责的员工为 null
	static StaffOps.Record approveeRecord(Request r) {
		StaffOps.Record k = StaffOps.record(r.model, r.get("actual_kaoqin_id"));
		if (k == null || !k.kaoqin_id.equals(r.get("kaoqin_id")) || approvee(r, k.staff_db_id) == null) {
			return null;
		}
		return k;
	}

	// 考勤异常的详情（ApproveKaoDetailActivity、ApprovekaoqinDetailBean）
	static JsonObject approveKaoqinInfo(Request r) {
		StaffOps.Record k = approveeRecord(r);
		if (k == null) {
			return AttendanceServer.failed(NOT_APPROVER);
		}
		Model.Company c = r.model.company(k.com_id);
		Model.RegularRule rule = StaffOps.rule(c, k.kaoqin_id);
		JsonObject o = AttendanceServer.success();
		o.addProperty("kaoqin_id", k.kaoqin_id);
		o.addProperty("left_time", rule == null ? "" : rule.left_time);
		o.addProperty("right_time", rule == null ? "" : rule.right_time);
		o.addProperty("title", rule == null ? "" : rule.title);
		o.addProperty("actual_kaoqin_time", k.actual_kaoqin_time);
		o.addProperty("explain_datetime", k.explain_datetime);
		o.addProperty("explain_description", k.explain_description);
		o.addProperty("kaoqin_approve_action_time", k.kaoqin_approve_action_time);
		o.addProperty("actual_kaoqin_id", k.actual_kaoqin_id);
		return o;
	}

	// 审批考勤异常：approve_prog 40 批准，30 拒绝；只审已解释的
	static JsonObject approveKaoqin(Request r) {
		StaffOps.Record k = approveeRecord(r);
		if (k == null) {
			return AttendanceServer.failed(NOT_APPROVER);
		}
		String prog = r.get("approve_prog");
		if (!prog.equals("40") && !prog.equals("30")) {
			return AttendanceServer.failed("审批结果有误");
		}
		if (!k.kaoqin_ab_approve_prog.equals("20")) {
			return AttendanceServer.failed("该异常不在待审批状态");
		}
		k.kaoqin_ab_approve_prog = prog;
		k.kaoqin_approve_action_time = StaffOps.nowText();
		return AttendanceServer.success();
	}

	// 审批人要看的一条请假；不是他负责的员工为 null
	static Leave approveeLeave(Request r) {
		Leave l = leave(r.model, r.get("leave_id"));
		return l != null && approvee(r, l.staff_db_id) != null ? l : null;
	}

	// 请假的详情（ApproveQingDetailActivity）
	static JsonObject approveLeaveInfo(Request r) {
		Leave l = approveeLeave(r);
		if (l == null) {
			return AttendanceServer.failed(NOT_APPROVER);
		}
		return detail(l);
	}

	// 审批请假：approve_prog 30 批准，20 拒绝；只审未审批的
	static JsonObject approveLeave(Request r) {
		Leave l = approveeLeave(r);
		if (l == null) {
			return AttendanceServer.failed(NOT_APPROVER);
		}
		String prog = r.get("approve_prog");
		if (!prog.equals("30") && !prog.equals("20")) {
			return AttendanceServer.failed("审批结果有误");
		}
		if (!l.leave_approve_prog.equals("10")) {
			return AttendanceServer.failed("该请假已审批");
		}
		l.leave_approve_prog = prog;
		l.leave_approve_action_time = StaffOps.nowText();
		return AttendanceServer.success();
	}
}
