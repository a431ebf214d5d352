/*
 * Static builders for the employee side's request bodies. Each starts from
 * HttpProtocol.get_Base_info for the context, sets opr_type and adds its own fields in order;
 * free-text fields pass through DataFormatUtil.dataFormat. search_kaoqin_latest and
 * leave_history_get return HttpProtocol.get_attendance_record_Params and get_leave_record_Params
 * for the same arguments. netfailToDo handles a failed reply for a screen: it shows the comment,
 * and for failed_code "100" it either broadcasts to MainActivity to return to login or clears the
 * stored user info and opens LoginActivity itself.
 */
package com.brideza.kafeiattendance.http_protocol;

import static com.brideza.kafeiattendance.http_protocol.HttpProtocol.get_Base_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.employee.MainActivity;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * Title: EmployeeHttpHelper
 *
 * Description: 员工端请求参数，与 HttpProtocol 相同：每个请求先带基本信息
 * ACCESS_SESS、LOGIN_SESS、LOGIN_TYPE、USER_NAME、OPR_ID（SaveUserInfo），
 * 再带 opr_type 与下列字段。标 * 的字段用 DataFormatUtil.dataFormat 编码。
 *
 * opr_type                        字段
 * staff_get_comgroup              （无）
 * staff_get_invite_detail         staff_db_id
 * staff_invite_feedback           staff_db_id, invite_prog, isactive, isfirstaccept
 * staff_apply_attend_com          login_email（企业邮箱）
 * staff_get_staff_info            （无）
 * staff_change_settings           opr_type_2, change_to*, change_to_2*, change_to_3*
 *                                 （opr_type_2：1 密码 旧/新/确认，2 姓名，3 性别，
 *                                 4 所在地 where_1/where_2，5 电话，6 微信，7 QQ，8 微博）
 * kaoqin_info                     com_id, staff_db_id
 * kaoqin_do                       com_id, staff_db_id, wifi_macip, phone_macip, client_datetime,
 *                                 left_time, right_time, kaoqin_id, actual_kaoqin_id, kaoqin_type,
 *                                 is_last, first_kaoqin_time
 * leave_askfor_new                com_id, staff_db_id, from_datetime, to_datetime, leave_type, description*
 * leave_askfor_update             com_id, staff_db_id, leave_id, from_datetime, to_datetime, leave_type, description*
 * leave_check                     com_id, staff_db_id, leave_id
 * leave_history_get               com_id, staff_db_id, ref_from_datetime, ref_to_datetime
 * leave_remove                    com_id, staff_db_id, leave_id
 * search_kaoqin_latest            com_id, staff_db_id, refer_date
 * search_kaoqin_abnormal          com_id, staff_db_id, ref_from_datetime, ref_to_datetime
 * kaoqin_get_explain              com_id, staff_db_id, kaoqin_id, actual_kaoqin_id, kaoqin_type
 * kaoqin_abnormal_explain         com_id, staff_db_id, kaoqin_date, kaoqin_id, actual_kaoqin_id, explain_description*
 * approve_get_list                com_id, staff_db_id, ref_from_datetime, ref_to_datetime
 * approve_kaoqin_get_ab_info      com_id, staff_db_id, kaoqin_id, actual_kaoqin_id
 * approve_kaoqin_ab_doapprove     com_id, staff_db_id, kaoqin_id, actual_kaoqin_id, approve_prog（40 批准，30 拒绝）
 * approve_leave_get_one_info      com_id, staff_db_id, leave_id
 * approve_leave_check_doapprove   com_id, staff_db_id, leave_id, approve_prog（30 批准，20 拒绝）
 *
 * 审批类请求的 staff_db_id 是审批人自己的。
 */
public class EmployeeHttpHelper {

	// =企业================================
	// 获取参加的企业列表
	public static RequestParams staff_get_comgroup(Context mContext) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_get_comgroup");
		return param;
	}

	// 获取企业邀请详情
	public static RequestParams staff_get_invite_detail(Context mContext, String staff_db_id) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_get_invite_detail");
		param.addBodyParameter("staff_db_id", staff_db_id);
		return param;
	}

	// 回应企业邀请：接受、拒绝、激活、退出
	public static RequestParams staff_invite_feedback(Context mContext, String staff_db_id,
			String invite_prog, String isactive, String isfirstaccept) {
		// The four values are sent as given; nothing here checks them or how they combine.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_invite_feedback");
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("invite_prog", invite_prog);
		param.addBodyParameter("isactive", isactive);
		param.addBodyParameter("isfirstaccept", isfirstaccept);
		return param;
	}

	// 申请加入企业（企业邮箱）
	public static RequestParams staff_apply_attend_com(Context mContext, String login_email) {
		// login_email is sent unencoded, unlike the free-text fields elsewhere in this class.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_apply_attend_com");
		param.addBodyParameter("login_email", login_email);
		return param;
	}

	// =个人设置================================
	// 获取个人信息
	public static RequestParams staff_get_staff_info(Context mContext) {
		// Only the base fields and opr_type are sent; no id for the user is added here.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_get_staff_info");
		return param;
	}

	// 修改个人信息
	public static RequestParams staff_change_settings(Context mContext, String opr_type_2,
			String change_to, String change_to_2, String change_to_3) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "staff_change_settings");
		param.addBodyParameter("opr_type_2", opr_type_2);
		// All three change values are encoded and sent on every call, whatever opr_type_2 selects.
		// A name change (opr_type_2 "2") still passes change_to_2 and change_to_3.
		param.addBodyParameter("change_to", DataFormatUtil.dataFormat(change_to));
		param.addBodyParameter("change_to_2", DataFormatUtil.dataFormat(change_to_2));
		param.addBodyParameter("change_to_3", DataFormatUtil.dataFormat(change_to_3));
		return param;
	}

	// =考勤================================
	// 获取今天的考勤信息
	public static RequestParams kaoqin_info(Context mContext, String com_id, String staff_db_id) {
		// The same com_id and staff_db_id pair that most builders below carry, and both are sent
		// as given.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "kaoqin_info");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		return param;
	}

	// 打卡
	public static RequestParams kaoqin_do(Context mContext, String com_id, String staff_db_id,
			String wifi_macip, String phone_macip, String client_datetime, String left_time,
			String right_time, String kaoqin_id, String actual_kaoqin_id, String kaoqin_type,
			String is_last, String first_kaoqin_time) {
		// Twelve fields, all sent unencoded in parameter order; the caller supplies the times and
		// MAC addresses already formatted as strings.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "kaoqin_do");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("wifi_macip", wifi_macip);
		param.addBodyParameter("phone_macip", phone_macip);
		param.addBodyParameter("client_datetime", client_datetime);
		param.addBodyParameter("left_time", left_time);
		param.addBodyParameter("right_time", right_time);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		param.addBodyParameter("actual_kaoqin_id", actual_kaoqin_id);
		param.addBodyParameter("kaoqin_type", kaoqin_type);
		param.addBodyParameter("is_last", is_last);
		param.addBodyParameter("first_kaoqin_time", first_kaoqin_time);
		return param;
	}

	// 查询一周的考勤记录
	public static RequestParams search_kaoqin_latest(Context mContext, String com_id,
			String staff_db_id, String refer_date) {
		// Builds nothing itself, so any change to HttpProtocol's record params also changes this
		// request.
		return HttpProtocol.get_attendance_record_Params(mContext, com_id, staff_db_id, refer_date);
	}

	// 查询考勤异常记录
	public static RequestParams search_kaoqin_abnormal(Context mContext, String com_id,
			String staff_db_id, String ref_from_datetime, String ref_to_datetime) {
		// ref_from_datetime and ref_to_datetime set the search range; nothing here checks their
		// order or format.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "search_kaoqin_abnormal");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("ref_from_datetime", ref_from_datetime);
		param.addBodyParameter("ref_to_datetime", ref_to_datetime);
		return param;
	}

	// 获取异常解释
	public static RequestParams kaoqin_get_explain(Context mContext, String com_id,
			String staff_db_id, String kaoqin_id, String actual_kaoqin_id, String kaoqin_type) {
		// Sends kaoqin_type, whereas kaoqin_abnormal_explain below sends kaoqin_date and the
		// encoded text in its place.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "kaoqin_get_explain");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		param.addBodyParameter("actual_kaoqin_id", actual_kaoqin_id);
		param.addBodyParameter("kaoqin_type", kaoqin_type);
		return param;
	}

	// 解释考勤异常
	public static RequestParams kaoqin_abnormal_explain(Context mContext, String com_id,
			String staff_db_id, String kaoqin_date, String kaoqin_id, String actual_kaoqin_id,
			String explain_description) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "kaoqin_abnormal_explain");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("kaoqin_date", kaoqin_date);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		param.addBodyParameter("actual_kaoqin_id", actual_kaoqin_id);
		// Only the explanation text is encoded; the ids and the date are sent as given.
		param.addBodyParameter("explain_description", DataFormatUtil.dataFormat(explain_description));
		return param;
	}

	// =请假================================
	// 申请请假
	public static RequestParams leave_askfor_new(Context mContext, String com_id,
			String staff_db_id, String from_datetime, String to_datetime, String leave_type,
			String description) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "leave_askfor_new");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("from_datetime", from_datetime);
		param.addBodyParameter("to_datetime", to_datetime);
		param.addBodyParameter("leave_type", leave_type);
		// description is the only encoded field. The from and to datetimes are sent as given, with
		// no check that from comes first.
		param.addBodyParameter("description", DataFormatUtil.dataFormat(description));
		return param;
	}

	// 修改请假
	public static RequestParams leave_askfor_update(Context mContext, String com_id,
			String staff_db_id, String leave_id, String from_datetime, String to_datetime,
			String leave_type, String description) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "leave_askfor_update");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("leave_id", leave_id);
		param.addBodyParameter("from_datetime", from_datetime);
		param.addBodyParameter("to_datetime", to_datetime);
		param.addBodyParameter("leave_type", leave_type);
		// The same fields as leave_askfor_new plus leave_id, which picks the request to replace.
		param.addBodyParameter("description", DataFormatUtil.dataFormat(description));
		return param;
	}

	// 查看一条请假
	public static RequestParams leave_check(Context mContext, String com_id,
			String staff_db_id, String leave_id) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "leave_check");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("leave_id", leave_id);
		return param;
	}

	// 请假记录
	public static RequestParams leave_history_get(Context mContext, String com_id,
			String staff_db_id, String ref_from_datetime, String ref_to_datetime) {
		// The request is defined wholly by get_leave_record_Params, including its opr_type.
		return HttpProtocol.get_leave_record_Params(mContext, com_id, staff_db_id, ref_from_datetime, ref_to_datetime);
	}

	// 删除请假
	public static RequestParams leave_remove(Context mContext, String com_id,
			String staff_db_id, String leave_id) {
		// The same fields as leave_check; only opr_type differs, so mixing the two up would remove
		// a leave instead of reading it.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "leave_remove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("leave_id", leave_id);
		return param;
	}

	// =审批================================
	// 待审批的考勤异常与请假列表
	public static RequestParams approve_get_list(Context mContext, String com_id,
			String staff_db_id, String ref_from_datetime, String ref_to_datetime) {
		// The same field layout as search_kaoqin_abnormal; only opr_type differs.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "approve_get_list");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("ref_from_datetime", ref_from_datetime);
		param.addBodyParameter("ref_to_datetime", ref_to_datetime);
		return param;
	}

	// 考勤异常详情
	public static RequestParams approve_kaoqin_get_ab_info(Context mContext, String com_id,
			String staff_db_id, String kaoqin_id, String actual_kaoqin_id) {
		// The same fields as approve_kaoqin_ab_doapprove except approve_prog.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "approve_kaoqin_get_ab_info");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		param.addBodyParameter("actual_kaoqin_id", actual_kaoqin_id);
		return param;
	}

	// 审批考勤异常：40 批准，30 拒绝
	public static RequestParams approve_kaoqin_ab_doapprove(Context mContext, String com_id,
			String staff_db_id, String kaoqin_id, String actual_kaoqin_id, String approve_prog) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "approve_kaoqin_ab_doapprove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		param.addBodyParameter("actual_kaoqin_id", actual_kaoqin_id);
		// approve_prog is sent unchecked. Its codes differ from the leave approval below: 30 means
		// refuse here but approve there.
		param.addBodyParameter("approve_prog", approve_prog);
		return param;
	}

	// 请假详情
	public static RequestParams approve_leave_get_one_info(Context mContext, String com_id,
			String staff_db_id, String leave_id) {
		// The same fields as approve_leave_check_doapprove except approve_prog.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "approve_leave_get_one_info");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("leave_id", leave_id);
		return param;
	}

	// 审批请假：30 批准，20 拒绝
	public static RequestParams approve_leave_check_doapprove(Context mContext, String com_id,
			String staff_db_id, String leave_id, String approve_prog) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "approve_leave_check_doapprove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("leave_id", leave_id);
		// Sent unchecked, using the leave codes, where 20 refuses and 30 approves.
		param.addBodyParameter("approve_prog", approve_prog);
		return param;
	}

	// =请求失败================================
	// 提示 comment；failed_code 100 表示登录失效，清除登录数据回到登录界面。
	// inMain：该界面是 MainActivity 里的页面（或其中的 fragment），由 MainActivity 回到登录界面
	public static void netfailToDo(JSONObject json, Activity activity, boolean inMain) {
		// The comment is shown for every failed reply, whatever the failed_code is.
		Toast.makeText(activity, json.optString("comment"), Toast.LENGTH_SHORT).show();
		// json must be non-null. Only failed_code "100" goes further; any other code just shows
		// the toast.
		if (json.optString("failed_code").equals("100")) {
			// Inside MainActivity, the broadcast with MAIN_BRO and RETURN_LOGIN_ACTIVITY "yes"
			// leaves the logout to MainActivity. This activity neither clears user info nor
			// finishes itself.
			if (inMain) {
				Intent intent = new Intent();
				intent.setAction(MainActivity.MAIN_BRO);
				intent.putExtra(MainActivity.RETURN_LOGIN_ACTIVITY, "yes");
				activity.sendBroadcast(intent);
			} else {
				// Outside MainActivity the steps are: clear the stored user info, start
				// LoginActivity with "login_out" "0", then finish this activity.
				SaveUserInfo.getInstance(activity).deleteUserInfo();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("login_out", "0");
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
}
