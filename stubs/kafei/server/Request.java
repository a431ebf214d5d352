// 代替应用的考勤服务器（内存中的数据，供测试与启动使用）：交给处理器的一次请求
package kafei.server;

import java.util.Map;

/**
 * 一次 POST 请求：表单字段、服务器的数据模型、登录的账号（无需登录的操作为 null）。
 */
public class Request {
	public final AttendanceServer server;
	public final Map<String, String> fields;
	public final Model model;
	public final Model.Session session;
	public final Model.Account account;

	public Request(AttendanceServer server, Map<String, String> fields, Model model, Model.Session session) {
		this.server = server;
		this.fields = fields;
		this.model = model;
		this.session = session;
		this.account = session == null ? null : session.account;
	}

	// 表单字段原样（没有时为 ""）
	public String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	// 表单字段按 DataFormatUtil.dataFormat 的十六进制解码后的原文
	public String text(String name) {
		return AttendanceServer.decode(get(name));
	}

	public boolean has(String name) {
		return fields.containsKey(name);
	}

	// 请求里 com_id 的公司；公司账号没给 com_id 时为它自己的公司
	public Model.Company company() {
		String com_id = get("com_id");
		if (com_id.length() == 0 && account != null) {
			com_id = account.com_id == null ? "" : account.com_id;
		}
		return model.company(com_id);
	}

	// 请求里 staff_db_id 的员工记录
	public Model.Membership membership() {
		return model.membership(get("staff_db_id"));
	}
}
