// 代替应用的考勤服务器（内存中的数据，供测试与启动使用）：整个服务器的唯一数据模型
package kafei.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的内存数据。字段公开、结构简单；编号都是计数器给出的字符串。
 * 文字一律存解码后的原文（DataFormatUtil 的十六进制编码在收发时处理）。
 * 读写前请持有 synchronized (model)（处理器运行时服务器已持有）。
 */
public class Model {

	// 账号：type 0 公司，1 员工
	public static class Account {
		public String user_id;       // = OPR_ID
		public String email;         // 登录邮箱，= USER_NAME
		public String password;      // 解码后的密码
		public int type;             // 0 公司，1 员工
		public String uuid_3p = "";  // 绑定的第三方身份
		public String name = "";
		public String phone = "";
		public String com_id;        // 公司账号的公司
		// 员工个人资料（StaffInfoBean、ChangeStaffInfoActivity、EmployeeSettingActivity）
		public String sex = "";
		public String where_1 = "";
		public String where_2 = "";
		public String QQ = "";
		public String weibo = "";
		public String weixin = "";

		public String USER_NAME() {
			return email;
		}

		public String OPR_ID() {
			return user_id;
		}
	}

	// 登录会话
	public static class Session {
		public String ACCESS_SESS;
		public String LOGIN_SESS;
		public String LOGIN_TYPE;    // "0" 公司，"1" 员工
		public String USER_NAME;
		public String OPR_ID;
		public Account account;
	}

	// 公司
	public static class Company {
		public String com_id;
		public String login_email;          // 公司账号的登录邮箱
		public String com_brief_name = "";  // 简称
		public String com_detail_name = ""; // 全称
		public String phone = "";
		public String web = "";
		public String main_business = "";
		public String province = "";
		public String city = "";
		public String district = "";
		public String address = "";
		// 考勤规则：公司与员工两边都只读这里
		public final List<RegularRule> regularRules = new ArrayList<RegularRule>();
		public final NormalRule normalRule = new NormalRule();
		public final List<SpecialDay> specialDays = new ArrayList<SpecialDay>();
		public final List<WifiDevice> wifiDevices = new ArrayList<WifiDevice>();
	}

	/**
	 * 公司与员工的关系（一条员工记录）。
	 * invite_prog 同应用：10 新邀请/申请，20 已接受，30 已拒绝，40 已退出；isactive "1"/"0"。
	 */
	public static class Membership {
		public String staff_db_id;
		public String com_id;
		public String login_email;             // 员工账号的登录邮箱
		public String staff_id = "";           // 工号
		public String approve_USER_NAME = "";  // 审批人的 USER_NAME（登录邮箱）
		public String invite_prog = "10";
		public String isactive = "0";
		public boolean applied;                // true：员工自己申请加入
		public String invite_words = "";
		public String invite_time = "";
		public String feedback_time = "";
	}

	// Wi-Fi 设备（WIFIDiviceBean）
	public static class WifiDevice {
		public String wifi_id;
		public String macip = "";
		public String wifiname = "";
		public String nickname = "";
		public String pos = "";
	}

	// 规律考勤（RuleRegularBean）：left_time / right_time 如 "09:00"
	public static class RegularRule {
		public String kaoqin_id;
		public String title = "";
		public String left_time = "";
		public String right_time = "";
		public String kaoqin_type = "10";
	}

	// 普通无需考勤（RuleNormalBean、PTMQActivity）："1" 是，"0" 否
	public static class NormalRule {
		public String assure_work_period_if = "0";
		public String assure_work_period_hour = "0";
		public String assure_work_period_minute = "0";
		public String national_holiday_if = "0";
		public String weekend_2days_if = "0";
		public String weekend_sat_only_if = "0";
		public String weekend_sun_only_if = "0";
	}

	// 特殊考勤日（RuleSpecialBean）：is_kaoqin "1" 加班（要考勤），"0" 无需考勤
	public static class SpecialDay {
		public String special_kaoqin_id;
		public String from_date = "";
		public String to_date = "";
		public String is_kaoqin = "";
	}

	public final List<Account> accounts = new ArrayList<Account>();
	public final List<String> accessSessions = new ArrayList<String>();
	public final List<Session> sessions = new ArrayList<Session>();
	public final List<Company> companies = new ArrayList<Company>();
	public final List<Membership> memberships = new ArrayList<Membership>();
	// 员工一侧（打卡、请假、异常说明等）自己的数据：按名字存的列表，reset 时一起清空
	public final Map<String, List<Object>> lists = new HashMap<String, List<Object>>();

	private int seq = 0;

	// 新编号
	public String nextId() {
		seq++;
		return String.valueOf(seq);
	}

	// 员工一侧用：按名字取（没有就新建）一个列表
	@SuppressWarnings("unchecked")
	public <T> List<T> list(String name) {
		List<Object> l = lists.get(name);
		if (l == null) {
			l = new ArrayList<Object>();
			lists.put(name, l);
		}
		return (List<T>) (List<?>) l;
	}

	public Account accountByEmail(String email) {
		for (Account a : accounts) {
			if (a.email.equals(email)) {
				return a;
			}
		}
		return null;
	}

	public Account accountById(String user_id) {
		for (Account a : accounts) {
			if (a.user_id.equals(user_id)) {
				return a;
			}
		}
		return null;
	}

	public Account accountBy3p(String uuid_3p) {
		if (uuid_3p == null || uuid_3p.length() == 0) {
			return null;
		}
		for (Account a : accounts) {
			if (uuid_3p.equals(a.uuid_3p)) {
				return a;
			}
		}
		return null;
	}

	public Company company(String com_id) {
		for (Company c : companies) {
			if (c.com_id.equals(com_id)) {
				return c;
			}
		}
		return null;
	}

	public Membership membership(String staff_db_id) {
		for (Membership m : memberships) {
			if (m.staff_db_id.equals(staff_db_id)) {
				return m;
			}
		}
		return null;
	}

	// 某公司的全部员工记录
	public List<Membership> membershipsOf(String com_id) {
		List<Membership> l = new ArrayList<Membership>();
		for (Membership m : memberships) {
			if (m.com_id.equals(com_id)) {
				l.add(m);
			}
		}
		return l;
	}

	// 某员工账号的全部员工记录（加入或被邀请的公司）
	public List<Membership> membershipsOfStaff(String login_email) {
		List<Membership> l = new ArrayList<Membership>();
		for (Membership m : memberships) {
			if (m.login_email.equals(login_email)) {
				l.add(m);
			}
		}
		return l;
	}
}
