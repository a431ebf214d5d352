// 代替应用的考勤服务器的员工一侧（内存中的数据，供测试与启动使用）：打卡与考勤查询
package kafei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工一侧的入口（AttendanceServer 按名字加载）：登记本类的打卡、查询操作，
 * 以及 LeaveOps（请假、审批）与 ComgroupOps（企业、个人设置）的操作。
 *
 * 考勤记录（Record）是某员工某天某条规律考勤的一格：打卡、异常解释、审批都记在这里，
 * 没打卡的一格在第一次列出时建立，好有 actual_kaoqin_id 供解释与审批引用。
 * 一格的状态同应用的代码：
 * kaoqin_ab_type 10 正常，20 提前打卡，30 延后打卡，40 未打卡，50 请假，70 时间不够；
 * kaoqin_ab_approve_prog 10 未解释，20 已解释，30 已拒绝，40 已批准，50 请假导致。
 */
public class StaffOps implements AttendanceServer.Ops {

	// 考勤记录
	public static class Record {
		public String actual_kaoqin_id;
		public String staff_db_id;
		public String com_id;
		public String date;                     // yyyy-MM-dd
		public String kaoqin_id;                // 规律考勤的 id
		public String actual_kaoqin_time = "";  // 打卡时间 yyyy-MM-dd HH:mm:ss，未打卡为 ""
		public String kaoqin_ab_type = "";      // 打卡时判定的类型：10、20、30、70
		public String wifi_macip = "";
		public String phone_macip = "";
		public String kaoqin_ab_approve_prog = "10";
		public String explain_description = "";
		public String explain_datetime = "";
		public String kaoqin_approve_action_time = "";
	}

	static final String RECORDS = "kaoqin_records";

	// 服务器的时钟（测试可换成固定时钟）
	public static Clock clock = Clock.systemDefaultZone();

	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	@Override
	public void register() {
		AttendanceServer.register("kaoqin_info", StaffOps::kaoqinInfo);
		AttendanceServer.register("kaoqin_do", StaffOps::kaoqinDo);
		AttendanceServer.register("search_kaoqin_latest", StaffOps::searchLatest);
		AttendanceServer.register("search_kaoqin_abnormal", StaffOps::searchAbnormal);
		AttendanceServer.register("kaoqin_get_explain", StaffOps::getExplain);
		AttendanceServer.register("kaoqin_abnormal_explain", StaffOps::abnormalExplain);
		LeaveOps.register();
		ComgroupOps.register();
	}

	// ===时间=============================
	static LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	static String nowText() {
		return now().format(DATETIME);
	}

	static LocalDate today() {
		return now().toLocalDate();
	}

	// 宽松地取日期：yyyy-M-d，后面可带时间；不合格式为 null
	static LocalDate date(String s) {
		if (s == null) {
			return null;
		}
		String[] p = s.trim().split(" ")[0].split("-");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	// 时:分（如 "9:0"、"09:00"，也可是带日期的时间）折成一天里的分钟；不合格式为 -1
	static int minutes(String s) {
		if (s == null) {
			return -1;
		}
		String[] parts = s.trim().split(" ");
		String[] p = parts[parts.length - 1].split(":");
		try {
			return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ===员工与公司=========================
	/**
	 * 请求里 staff_db_id 的员工记录：员工账号只能是自己的，公司账号只能是本公司的；否则为 null
	 */
	static Model.Membership member(Request r) {
		Model.Membership ms = r.membership();
		if (ms == null) {
			return null;
		}
		if (r.account.type == 0) {
			return ms.com_id.equals(r.account.com_id) ? ms : null;
		}
		return ms.login_email.equals(r.account.email) ? ms : null;
	}

	static final String NO_STAFF = "员工记录不存在";
	static final String NOT_JOINED = "您还没有加入该企业";

	// 员工加入公司的日子（接受邀请的时间），之前的日子不算考勤；不知道时为 null
	static LocalDate joined(Model.Membership ms) {
		return date(ms.feedback_time);
	}

	// 某天的特殊考勤日设定："1" 要考勤，"0" 无需考勤，没有为 null
	static String special(Model.Company c, LocalDate d) {
		for (Model.SpecialDay s : c.specialDays) {
			LocalDate from = date(s.from_date);
			LocalDate to = date(s.to_date); // 不含
			if (from != null && to != null && !d.isBefore(from) && d.isBefore(to)) {
				return "1".equals(s.is_kaoqin) ? "1" : "0";
			}
		}
		return null;
	}

	// 某天要不要考勤：特殊考勤日优先，否则按普通无需考勤的周末设定
	static boolean needKaoqin(Model.Company c, LocalDate d) {
		String s = special(c, d);
		if (s != null) {
			return s.equals("1");
		}
		Model.NormalRule n = c.normalRule;
		DayOfWeek w = d.getDayOfWeek();
		if (w == DayOfWeek.SATURDAY
				&& ("1".equals(n.weekend_2days_if) || "1".equals(n.weekend_sat_only_if))) {
			return false;
		}
		if (w == DayOfWeek.SUNDAY
				&& ("1".equals(n.weekend_2days_if) || "1".equals(n.weekend_sun_only_if))) {
			return false;
		}
		return true;
	}

	// 按上班时间排好的规律考勤
	static List<Model.RegularRule> rules(Model.Company c) {
		List<Model.RegularRule> l = new ArrayList<Model.RegularRule>(c.regularRules);
		l.sort((a, b) -> Integer.compare(minutes(a.left_time), minutes(b.left_time)));
		return l;
	}

	static Model.RegularRule rule(Model.Company c, String kaoqin_id) {
		for (Model.RegularRule k : c.regularRules) {
			if (k.kaoqin_id.equals(kaoqin_id)) {
				return k;
			}
		}
		return null;
	}

	// ===考勤记录===========================
	static Record record(Model m, String actual_kaoqin_id) {
		for (Record k : m.<Record>list(RECORDS)) {
			if (k.actual_kaoqin_id.equals(actual_kaoqin_id)) {
				return k;
			}
		}
		return null;
	}

	// 某员工某天某规则的记录，没有就建立
	static Record record(Model m, Model.Membership ms, LocalDate d, String kaoqin_id) {
		String date = d.format(DATE);
		for (Record k : m.<Record>list(RECORDS)) {
			if (k.staff_db_id.equals(ms.staff_db_id) && k.date.equals(date) && k.kaoqin_id.equals(kaoqin_id)) {
				return k;
			}
		}
		Record k = new Record();
		k.actual_kaoqin_id = m.nextId();
		k.staff_db_id = ms.staff_db_id;
		k.com_id = ms.com_id;
		k.date = date;
		k.kaoqin_id = kaoqin_id;
		m.<Record>list(RECORDS).add(k);
		return k;
	}

	// 一格的考勤类型：请假 50，已打卡按打卡时的判定，未打卡 40
	static String abType(Model m, Record k) {
		if (LeaveOps.approvedLeave(m, k.staff_db_id, date(k.date)) != null) {
			return "50";
		}
		if (k.actual_kaoqin_time.length() > 0) {
			return k.kaoqin_ab_type;
		}
		return "40";
	}

	// 一格的审批进度：请假 50，正常 10，其余按记录
	static String approveProg(String ab_type, Record k) {
		if (ab_type.equals("50")) {
			return "50";
		}
		if (ab_type.equals("10")) {
			return "10";
		}
		return k.kaoqin_ab_approve_prog;
	}

	// 异常：提前、延后、未打卡、时间不够（正常与请假不算）
	static boolean abnormal(String ab_type) {
		return !ab_type.equals("10") && !ab_type.equals("50");
	}

	// 一格的 JSON（RuleRecordBean、RuleRecordBeanDaka 的字段）
	static JsonObject cell(Model m, Model.RegularRule rule, Record k) {
		String type = abType(m, k);
		JsonObject o = new JsonObject();
		o.addProperty("date", k.date);
		o.addProperty("kaoqin_id", rule.kaoqin_id);
		o.addProperty("title", rule.title);
		o.addProperty("left_time", rule.left_time);
		o.addProperty("right_time", rule.right_time);
		o.addProperty("kaoqin_type", rule.kaoqin_type);
		o.addProperty("actual_kaoqin_id", k.actual_kaoqin_id);
		o.addProperty("actual_kaoqin_time", k.actual_kaoqin_time);
		o.addProperty("ab_if", abnormal(type) ? "1" : "0");
		o.addProperty("kaoqin_ab_type", type);
		o.addProperty("kaoqin_ab_approve_prog", approveProg(type, k));
		return o;
	}

	/**
	 * 从 from 到 to（不含）里要考勤的每天每条规则一格；只算已加入的员工加入后、到今天为止的日子
	 */
	static JsonArray cells(Model m, Model.Membership ms, Model.Company c, LocalDate from, LocalDate to,
			boolean onlyAbnormal) {
		JsonArray arr = new JsonArray();
		if (!"20".equals(ms.invite_prog)) {
			return arr;
		}
		LocalDate join = joined(ms);
		LocalDate last = today();
		for (LocalDate d = from; d.isBefore(to) && !d.isAfter(last); d = d.plusDays(1)) {
			if ((join != null && d.isBefore(join)) || !needKaoqin(c, d)) {
				continue;
			}
			for (Model.RegularRule rule : rules(c)) {
				Record k = record(m, ms, d, rule.kaoqin_id);
				String type = abType(m, k);
				if (onlyAbnormal && !abnormal(type)) {
					continue;
				}
				arr.add(cell(m, rule, k));
			}
		}
		return arr;
	}

	// ===操作=============================
	// 今天的考勤：规则与已打的卡（AttendanceActivity、KaoqinInfoBean）
	static JsonObject kaoqinInfo(Request r) {
		Model m = r.model;
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		if (!"20".equals(ms.invite_prog)) {
			return AttendanceServer.failed(NOT_JOINED);
		}
		Model.Company c = m.company(ms.com_id);
		LocalDate d = today();
		JsonObject o = AttendanceServer.success();
		o.addProperty("server_datetime", nowText());
		LeaveOps.Leave leave = LeaveOps.approvedLeave(m, ms.staff_db_id, d);
		o.addProperty("is_leave_day", leave == null ? "0" : "1");
		o.addProperty("leave_type", leave == null ? "" : leave.leave_type);
		boolean need = needKaoqin(c, d);
		o.addProperty("is_mianqin", need ? "0" : "1");
		o.addProperty("is_special_kaoqin", "1".equals(special(c, d)) ? "1" : "0");
		JsonArray arr = new JsonArray();
		if (!need) {
			o.addProperty("comment", "今天无需考勤");
		} else if (c.regularRules.isEmpty()) {
			o.addProperty("comment", "企业还没有设定考勤规则");
		} else {
			for (Model.RegularRule rule : rules(c)) {
				arr.add(cell(m, rule, record(m, ms, d, rule.kaoqin_id)));
			}
		}
		o.add("rule_record", arr);
		return o;
	}

	// 打卡：须连着公司登记的 WiFi；按规则的时间段判定提前、延后
	static JsonObject kaoqinDo(Request r) {
		Model m = r.model;
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		if (!"20".equals(ms.invite_prog)) {
			return AttendanceServer.failed(NOT_JOINED);
		}
		Model.Company c = m.company(ms.com_id);
		Model.RegularRule rule = rule(c, r.get("kaoqin_id"));
		if (rule == null) {
			return AttendanceServer.failed("考勤规则不存在");
		}
		String wifi = r.get("wifi_macip").trim();
		boolean companyWifi = false;
		for (Model.WifiDevice w : c.wifiDevices) {
			if (wifi.length() > 0 && w.macip.trim().equalsIgnoreCase(wifi)) {
				companyWifi = true;
			}
		}
		if (!companyWifi) {
			return AttendanceServer.failed("请连接公司WiFi打卡");
		}
		LocalDateTime t = now();
		LocalDate d = t.toLocalDate();
		if (!needKaoqin(c, d)) {
			return AttendanceServer.failed("今天无需考勤");
		}
		int at = t.getHour() * 60 + t.getMinute();
		String type;
		if (at < minutes(rule.left_time)) {
			type = "20";
		} else if (at > minutes(rule.right_time)) {
			type = "30";
		} else {
			type = "10";
		}
		// 保证工作时长：当天最后一条规则的打卡离第一次打卡不够时长为 70
		List<Model.RegularRule> all = rules(c);
		Model.NormalRule n = c.normalRule;
		if (type.equals("10") && "1".equals(n.assure_work_period_if)
				&& all.get(all.size() - 1) == rule && all.size() > 1) {
			Record first = record(m, ms, d, all.get(0).kaoqin_id);
			if (first.actual_kaoqin_time.length() > 0) {
				int need = toInt(n.assure_work_period_hour) * 60 + toInt(n.assure_work_period_minute);
				if (at - minutes(first.actual_kaoqin_time) < need) {
					type = "70";
				}
			}
		}
		Record k = record(m, ms, d, rule.kaoqin_id);
		k.actual_kaoqin_time = t.format(DATETIME);
		k.kaoqin_ab_type = type;
		k.wifi_macip = wifi;
		k.phone_macip = r.get("phone_macip");
		// 重新打卡：之前的解释与审批作废
		k.kaoqin_ab_approve_prog = "10";
		k.explain_description = "";
		k.explain_datetime = "";
		k.kaoqin_approve_action_time = "";
		return AttendanceServer.success();
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// 一周的考勤（refer_date 所在的周一到周日）：员工本人的周、历史，公司查询员工的考勤记录
	static JsonObject searchLatest(Request r) {
		Model m = r.model;
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		LocalDate refer = date(r.get("refer_date"));
		if (refer == null) {
			refer = today();
		}
		LocalDate monday = refer.minusDays(refer.getDayOfWeek().getValue() - 1);
		JsonObject o = AttendanceServer.success();
		o.add("rule_record", cells(m, ms, m.company(ms.com_id), monday, monday.plusDays(7), false));
		return o;
	}

	// ref_from_datetime 到 ref_to_datetime（不含）里的提前、延后、未打卡等异常（ExceptionFragment）
	static JsonObject searchAbnormal(Request r) {
		Model m = r.model;
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		LocalDate from = date(r.get("ref_from_datetime"));
		LocalDate to = date(r.get("ref_to_datetime"));
		if (from == null || to == null) {
			return AttendanceServer.failed("日期有误");
		}
		JsonObject o = AttendanceServer.success();
		o.add("rule_record", cells(m, ms, m.company(ms.com_id), from, to, true));
		return o;
	}

	// 员工自己的一条考勤记录
	static Record ownRecord(Request r, Model.Membership ms) {
		Record k = record(r.model, r.get("actual_kaoqin_id"));
		if (k == null || !k.staff_db_id.equals(ms.staff_db_id) || !k.kaoqin_id.equals(r.get("kaoqin_id"))) {
			return null;
		}
		return k;
	}

	// 异常的解释（KaoqinExceptionDetailActivity）
	static JsonObject getExplain(Request r) {
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		Record k = ownRecord(r, ms);
		if (k == null) {
			return AttendanceServer.failed("考勤记录不存在");
		}
		JsonObject o = AttendanceServer.success();
		o.addProperty("explain_description", k.explain_description);
		o.addProperty("explain_datetime", k.explain_datetime);
		o.addProperty("kaoqin_approve_action_time", k.kaoqin_approve_action_time);
		return o;
	}

	// 解释异常：未解释或已解释（待审批）时可写，之后等审批人审批
	static JsonObject abnormalExplain(Request r) {
		Model.Membership ms = member(r);
		if (ms == null) {
			return AttendanceServer.failed(NO_STAFF);
		}
		Record k = ownRecord(r, ms);
		if (k == null) {
			return AttendanceServer.failed("考勤记录不存在");
		}
		String type = abType(r.model, k);
		if (!abnormal(type)) {
			return AttendanceServer.failed("该考勤没有异常");
		}
		if (!k.kaoqin_ab_approve_prog.equals("10") && !k.kaoqin_ab_approve_prog.equals("20")) {
			return AttendanceServer.failed("该异常已审批");
		}
		String description = r.text("explain_description");
		if (description.length() == 0) {
			return AttendanceServer.failed("解释不能为空");
		}
		k.explain_description = description;
		k.explain_datetime = nowText();
		k.kaoqin_ab_approve_prog = "20";
		return AttendanceServer.success();
	}
}
