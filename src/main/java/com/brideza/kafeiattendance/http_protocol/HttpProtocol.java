/*
 * Builds the POST parameter sets for each server operation and sends them with xUtils, reporting
 * the outcome to an Android Handler. Every builder except the registration, login, third-party
 * login and main-menu ones starts from get_Base_info, which reads the five session fields from
 * SaveUserInfo, then adds an opr_type and its own fields. requestDataByGet, requestDataByPost and
 * getData deliver a success as a Message whose what is the caller's code and whose obj is the
 * response text, and report any failure as an empty REQUEST_ISFAIL message. requestDataByPost
 * first resolves SERVER_DOMAIN on a background thread, then tries that IP and falls back to the
 * caller's url.
 */
package com.brideza.kafeiattendance.http_protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Title: HttpProtocol
 * 
 * Description: 封装http请求
 */
public class HttpProtocol {
	// 服务器地址：系统属性 kafei.server 可指向其它服务器
	public final static String SERVER_HOST = System.getProperty("kafei.server", "https://203.0.113.10");
	/**
	 * SERVER_URL and SERVER_IP share SERVER_HOST and the same whois query and differ only in path;
	 * getNewIp builds the Server_Proj path again, but on a resolved IP instead of SERVER_HOST.
	 */
	public final static String SERVER_URL = SERVER_HOST + "/Cophix_Proj.dll?whois=android89";
	public final static String SERVER_IP = SERVER_HOST + "/Server_Proj.dll?whois=android89";
	/**
	 * Looked up by requestDataByPost: a non-empty lookup result sends the POST to that IP instead
	 * of to the caller's url.
	 */
	public final static String SERVER_DOMAIN = "www.attendance-host.example";

	// 考勤帮助页面
	public final static String KAOQIN_HELP_URL = SERVER_HOST + "/kaoqin/help.html";

	/**
	 * These codes become Message.what values, because the send methods copy the caller's
	 * handlerWaht into each success message. All of them are distinct from each other and from
	 * 1000 and 1001, which matters because a Handler switching on msg.what cannot tell two equal
	 * codes apart.
	 */
	public final static int GET_ACCESS_SESS_OK = 10;
	public final static int REG_OK = 20;
	public final static int LOGIN_OK = 30;
	public final static int SINA_LOGIN_OK = 31;
	public final static int WEIXIN_LOGIN_OK = 32;
	public final static int QQ_LOGIN_OK = 33;
	public final static int LOGIN_3P_OK = 34;
	// 主界面称员工用户
	public final static int GET_MENU_OK = 40;
	
	// wifi config
	public final static int GET_WIFI_LIST = 50;
	/**
	 * The wifi codes step by ten (50 to 80), while the rule codes below step by one (90 to 97).
	 */
	public final static int ADD_WIFI_DIVICE = 60;
	public final static int CHANGE_WIFI_DIVICE = 70;
	public final static int REMOVE_WIFI_DIVICE = 80;
	// 获取规律及特殊考勤时间
	public final static int GET_RULE_REGULAR_OK = 90;
	// 修改及新增规律考勤
	public final static int ADD_RULE_REGULAR_OK = 91;
	public final static int REMOVE_RULE_REGULAR_OK = 92;
	// 加班或无需考勤
	public final static int GET_RULE_SPECIAL_OK = 93;
	public final static int ADD_RULE_SPECIAL_OK = 94;
	public final static int REMOVE_RULE_SPECIAL_OK = 95;
	// 普通无需考勤
	public final static int GET_RULE_NORMAL_OK = 96;
	public final static int RULE_NORMAL__UPDATA_OK = 97;
	/**
	 * 141 to 150 form their own block above the staff codes 100 to 121, so a new code must avoid
	 * every number already used in this list.
	 */
	public final static int REST_PASS_WORD = 141;
	// 修改名称，简称，电话号码，网址，主营业务，所在地，公司详细名称，公司地址
	public final static int REST_BRIEF_NAME = 142;
	public final static int REST_PHONE_NUM = 143;
	public final static int REST_WEB = 144;
	public final static int REST_MAIN_BUSSINESS = 145;
	public final static int REST_WHERE = 146;
	public final static int REST_COM_DETAIL_NAME = 147;
	public final static int REST_COM_DETAIL_ADDRESS = 148;
	// 升级
	public final static int UPDATE_APK = 149;
	// 获取公司帮助信息
	public final static int GET_HELP_OK = 150;
		
	// 员工管理
	// 获取参与员工 
	public final static int GROUP_STAFF_GET_OK = 100;
	public final static int GROUP_STAFF_ADD_OK = 101;
	public final static int GROUP_STAFF_REMOVE_OK = 104;
	
	// 获取单个员工信息
	public final static int GROUP_STAFF_ONE_GET_OK = 102;
	public final static int GROUP_STAFF_UPDATA_OK = 103;
	
	// 个人员工获取所有同事
	public final static int GET_ALL_STAFF_OK = 110;
	// 获取考勤记录
	public final static int GET_ATTENDANCE_RECORD = 120;
	// 获取请假记录
	public final static int GET_LEAVE_RECORD =  121;

	// 请求超时或网络问题
	public final static int REQUEST_ISFAIL = 1001;
	/**
	 * REQUEST_ISFAIL is the one code the send methods emit on their own; no method here ever sends
	 * REQUEST_ISOK.
	 */
	public final static int REQUEST_ISOK = 1000;

	// 用户类型：B用户 、G用户
	public final static int USER_TYPE_COM = 0;
	/**
	 * The user types 0 and 1 are not message codes, so their overlap with nothing in the Handler
	 * code list is incidental rather than required.
	 */
	public final static int USER_TYPE_USER = 1;

	// 注册界面
	@SuppressWarnings("deprecation")
	public static RequestParams regParams(String ACCESS_SESS,
			String uuid_3p, int register_type, String login_email,
			String password_1, String password_2, String phone) {
		// Unlike the session-bound builders, this takes ACCESS_SESS from the caller and sends no
		// LOGIN_SESS, LOGIN_TYPE, USER_NAME or OPR_ID.
		RequestParams param = new RequestParams();
		param.addBodyParameter("ACCESS_SESS", ACCESS_SESS);
		param.addBodyParameter("opr_type", "register");
		param.addBodyParameter("uuid_3p", uuid_3p);
		// register_type is sent as decimal text; for example 2 becomes "2" through string
		// concatenation.
		param.addBodyParameter("register_type", register_type + "");
		param.addBodyParameter("login_email", login_email);
		// Both passwords go through DataFormatUtil.dataFormat separately, and nothing here checks
		// whether they match.
		param.addBodyParameter("password_1", DataFormatUtil.dataFormat(password_1));
		param.addBodyParameter("password_2", DataFormatUtil.dataFormat(password_2));
		param.addBodyParameter("phone", phone);
		return param;
	}

	// 登陆界面
	public static RequestParams loginParams(String ACCESS_SESS,
			String login_email, String password, String confirm_code) {
		// The password gets the same DataFormatUtil.dataFormat transform that regParams applies to
		// both registration passwords.
		RequestParams param = new RequestParams();
		param.addBodyParameter("ACCESS_SESS", ACCESS_SESS);
		param.addBodyParameter("opr_type", "login");
		param.addBodyParameter("login_email", login_email);
		param.addBodyParameter("password", DataFormatUtil.dataFormat(password));
		return param;
	}

	// 第三方登录
	public static RequestParams login_3p_Params(String ACCESS_SESS, String uuid_3p) {
		RequestParams param = new RequestParams();
		param.addBodyParameter("ACCESS_SESS", ACCESS_SESS);
		param.addBodyParameter("opr_type", "login_3p");
		// Concatenating "" turns a null uuid_3p into the four-letter text "null" rather than
		// passing a null value.
		param.addBodyParameter("uuid_3p", uuid_3p + "");
		return param;
	}

	// 公司主界面，menu_type 与 LOGIN_TYPE 相同
	public static RequestParams get_main_menu_Params(String ACCESS_SESS, String LOGIN_SESS, 
			String LOGIN_TYPE, String USER_NAME, String OPR_ID) {
		// The five session values come in as arguments instead of from SaveUserInfo, so this sends
		// whatever the caller holds, whether or not it has been saved yet.
		RequestParams param = new RequestParams();
		param.addBodyParameter("ACCESS_SESS", ACCESS_SESS);
		param.addBodyParameter("LOGIN_SESS", LOGIN_SESS);
		param.addBodyParameter("LOGIN_TYPE", LOGIN_TYPE);
		param.addBodyParameter("USER_NAME", USER_NAME);
		param.addBodyParameter("OPR_ID", OPR_ID);
		param.addBodyParameter("opr_type", "overall_get_main_menu");
		// menu_type repeats LOGIN_TYPE verbatim, so the server receives the same value under two
		// names.
		param.addBodyParameter("menu_type", LOGIN_TYPE);
		return param;
	}

	// =wifi config===============================

	// 获取wifi列表设备
	public static RequestParams wifi_devices_list_get_Params(Context mContext,
			String com_id) {
		// get_Base_info fills the five session fields first, and opr_type then names the server
		// operation; each builder from here down follows the same order and adds its own fields
		// after.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_wifi_devices_list_get");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	
	// 新增wifi设备
	public static RequestParams wifi_device_add_Params(Context mContext,
			String com_id, String macip, 
			String wifiname, String nickname, String pos) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_wifi_device_add");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("macip", macip);
		// wifiname, nickname and pos pass through DataFormatUtil.dataFormat, while com_id and
		// macip are sent exactly as given.
		param.addBodyParameter("wifiname", DataFormatUtil.dataFormat(wifiname));
		param.addBodyParameter("nickname", DataFormatUtil.dataFormat(nickname));
		param.addBodyParameter("pos", DataFormatUtil.dataFormat(pos));
		return param;
	}
	// 修改wifi设备
	public static RequestParams wifi_device_update_Params(Context mContext,
			String com_id, String wifi_id, 
			String nickname, String pos) {
		// The device is named by wifi_id, and apart from the ids only nickname and pos are sent,
		// both formatted.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_wifi_device_update");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("wifi_id", wifi_id);
		param.addBodyParameter("nickname", DataFormatUtil.dataFormat(nickname));
		param.addBodyParameter("pos", DataFormatUtil.dataFormat(pos));
		return param;
	}
	// 删除wifi设备
	public static RequestParams wifi_device_remove_Params(Context mContext,
			String com_id, String wifi_id) {
		// Removal needs only the two ids, with no formatting.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_wifi_device_remove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("wifi_id", wifi_id);
		return param;
	}
	//=====rule===================
	// 获取规则设置时间
	public static RequestParams kaoqin_rule_regular_list_get_Params(Context mContext,String com_id) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_kaoqin_rule_regular_list_get");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	// 添加规律考勤
	public static RequestParams rule_regular_add_Params(Context mContext,
			String com_id, String title, String left_time, String right_time) {
		// Only title is formatted; left_time and right_time are sent in whatever form the caller
		// supplies.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_kaoqin_rule_regular_add");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("title", DataFormatUtil.dataFormat(title));
		param.addBodyParameter("left_time", left_time);
		param.addBodyParameter("right_time", right_time);
		// kaoqin_type is fixed at "10" for every regular rule added through this builder, so
		// callers cannot choose another type.
		param.addBodyParameter("kaoqin_type", "10");
		return param;
	}
	// 删除规律考勤
	public static RequestParams rule_regular_remove_Params(Context mContext,String com_id, String kaoqin_id) {
		// The rule is identified by kaoqin_id alone within com_id.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_kaoqin_rule_regular_remove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("kaoqin_id", kaoqin_id);
		return param;
	}

	// 获取加班无需考勤
	public static RequestParams rule_special_get_Params(Context mContext,
			String com_id, String ref_from_datetime, String ref_to_datetime) {
		// The two datetimes pass through unchanged, and this method does not check their order or
		// format.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_kaoqin_rule_special_get");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("ref_from_datetime", ref_from_datetime);
		param.addBodyParameter("ref_to_datetime", ref_to_datetime);
		return param;
	}

	// 添加加班无需考勤
	public static RequestParams rule_special_add_Params(Context mContext,
			String com_id, String from_date, String to_date, String is_kaoqin) {
		// is_kaoqin is a caller-chosen string flag sent next to the date range; none of the four
		// fields is formatted.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_kaoqin_rule_special_add");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("from_date", from_date);
		param.addBodyParameter("to_date", to_date);
		param.addBodyParameter("is_kaoqin", is_kaoqin);
		return param;
	}

	// 删除加班无需考勤
	public static RequestParams rule_special_remove_Params(Context mContext,
			String com_id, String special_kaoqin_id) {
		// This uses special_kaoqin_id, a different key name from the kaoqin_id used to remove
		// regular rules.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_kaoqin_rule_special_remove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("special_kaoqin_id", special_kaoqin_id);
		return param;
	}
	
	// 规则普通 
	// 获取规则设置
	public static RequestParams rule_normal_neednot_get_Params(Context mContext, 
			String com_id) {
		// Only com_id is added, so the server picks the company's settings from that id plus the
		// session fields.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_kaoqin_rule_normal_neednot_get");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	// 更新规则设置
	public static RequestParams rule_normal_neednot_update_Params(Context mContext,
			String com_id, String assure_work_period_if, String assure_work_period_hour, String assure_work_period_minute,
			String national_holiday_if, String weekend_2days_if, String weekend_sat_only_if,
			String weekend_sun_only_if) {
		// The seven settings after com_id are all strings sent in the caller's form; none is
		// formatted or range-checked here, so an hour or minute value is passed on exactly as
		// typed.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_kaoqin_rule_normal_neednot_update");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("assure_work_period_if", assure_work_period_if);
		param.addBodyParameter("assure_work_period_hour", assure_work_period_hour);
		param.addBodyParameter("assure_work_period_minute", assure_work_period_minute);
		param.addBodyParameter("national_holiday_if", national_holiday_if);
		param.addBodyParameter("weekend_2days_if", weekend_2days_if);
		param.addBodyParameter("weekend_sat_only_if", weekend_sat_only_if);
		param.addBodyParameter("weekend_sun_only_if", weekend_sun_only_if);
		return param;
	}
		
	// 考勤员工
	// 获取参与者信息
	public static RequestParams group_staff_get_Params(Context mContext, String com_id) {
		// The staff list is selected only by com_id on top of the session fields.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_staff_group_staff_get");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	// 新增考勤员工参与者信息
	public static RequestParams group_staff_add_Params(Context mContext, String com_id,
			String login_email, String staff_id, String approve_USER_NAME,
			String invite_words) {
		// Of the added fields only invite_words is formatted; login_email, staff_id and
		// approve_USER_NAME are sent raw.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_staff_group_staff_add");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("login_email", login_email);
		param.addBodyParameter("staff_id", staff_id);
		param.addBodyParameter("approve_USER_NAME", approve_USER_NAME);
		param.addBodyParameter("invite_words", DataFormatUtil.dataFormat(invite_words));
		return param;
	}
	// 删除员工
	public static RequestParams group_staff_remove_Params(Context mContext, String com_id,
			String staff_db_id) {
		// remove and one_get address a staff member by staff_db_id, while add and update also
		// carry staff_id, so these are two separate identifiers.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_staff_group_staff_remove");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		return param;
	}
	
	// 获取单个参与者信息
	public static RequestParams group_staff_one_get_Params(Context mContext, String com_id,
			String staff_db_id) {
		// This has the same fields as group_staff_remove_Params; only opr_type differs.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_staff_group_staff_one_get");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		return param;
	}

	// 更新单个参与者信息
	public static RequestParams group_staff_update_Params(Context mContext,
			String com_id, String staff_db_id,String staff_id, String approve_USER_NAME) {
		// This sends both staff_db_id and staff_id, and approve_USER_NAME goes unformatted, as it
		// does in group_staff_add_Params.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_staff_group_staff_update");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("staff_id", staff_id);
		param.addBodyParameter("approve_USER_NAME", approve_USER_NAME);
		return param;
	}
	// =个人员工=================================================
	public static RequestParams get_all_staff_Params(Context mContext,
			String com_id) {
		// Only com_id is added here, so the list is scoped to that company.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_kaoqin_get_all_staff");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	
	/**
	 * com_id and staff_db_id select one person and refer_date the reference day; all three are
	 * sent unformatted.
	 */
	public static RequestParams get_attendance_record_Params(Context mContext,
			String com_id, String staff_db_id, String refer_date) {
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "search_kaoqin_latest");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("refer_date", refer_date);
		return param;
	}

	/**
	 * This uses the same ref_from_datetime and ref_to_datetime names as rule_special_get_Params,
	 * but narrows the query to one person through staff_db_id.
	 */
	public static RequestParams get_leave_record_Params(Context mContext,
			String com_id, String staff_db_id, String ref_from_datetime,
			String ref_to_datetime) {		
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "leave_history_get");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("staff_db_id", staff_db_id);
		param.addBodyParameter("ref_from_datetime", ref_from_datetime);
		param.addBodyParameter("ref_to_datetime", ref_to_datetime);
		return param;
	}

	// 公司信息获取
	public static RequestParams setting_get_info_Params(Context mContext, String com_id) {
		// This reads company settings with the same fields as get_help_Params, differing only in
		// opr_type.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type", "com_admin_setting_get_info");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	
	// 公司信息更新
	public static RequestParams setting_update_info_Params(Context mContext,
			String com_id, String opr_type_2, String change_to, 
			String change_to_2, String change_to_3) {
		// opr_type_2 travels raw next to the main opr_type, and all three change_to values are
		// formatted whether or not a given call fills all three.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"com_admin_setting_update_info");
		param.addBodyParameter("com_id", com_id);
		param.addBodyParameter("opr_type_2", opr_type_2);
		param.addBodyParameter("change_to", DataFormatUtil.dataFormat(change_to));
		param.addBodyParameter("change_to_2", DataFormatUtil.dataFormat(change_to_2));
		param.addBodyParameter("change_to_3", DataFormatUtil.dataFormat(change_to_3));
		return param;
	}

	// 获取常见问题
	public static RequestParams get_help_Params(Context mContext, String com_id) {
		// Only com_id is added beyond the session fields.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type","com_admin_get_help");
		param.addBodyParameter("com_id", com_id);
		return param;
	}
	// 版本更新
	public static RequestParams version_check_update_Params(Context mContext, String version) {
		// version is sent raw, and no com_id is added here.
		RequestParams param = get_Base_info(mContext);
		param.addBodyParameter("opr_type",
				"version_check_update");
		param.addBodyParameter("version", version);
		return param;
	}
	// ===base core=============================
	//
	// 基于GET的数据访问
	public static void requestDataByGet(String url, final Handler handler,
			final int handlerWaht) {
		// Each call makes a fresh HttpUtils with no fallback URL. A failure sends only
		// REQUEST_ISFAIL, with no body and no error detail, so a Handler with several requests in
		// flight cannot tell which one failed.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.what = handlerWaht;
						// The raw response string is passed on unparsed; the Handler does any
						// decoding.
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(REQUEST_ISFAIL);
					}
				});
	}
	// 基于POST的数据访问：先用域名解析出的IP请求，失败后再用传入的url
	@SuppressWarnings("deprecation")
	public static void requestDataByPost(final String url, final RequestParams params, final Handler handler,
			final int handlerWaht) {
		// The first attempt goes to the IP resolved from SERVER_DOMAIN, and on failure a second
		// attempt goes to url through getData; if the lookup yields nothing, only url is tried,
		// once.
		try {
			final HttpUtils http = new HttpUtils();

			// GetInetAddress blocks on DNS, and Android forbids network access on the main thread,
			// so the lookup runs inside this new Thread.
			new Thread() {

				@Override
				public void run() {
					// A failed lookup returns "", which fails the length test and sends the
					// request straight to url in the else branch.
					if (HttpProtocol.GetInetAddress(SERVER_DOMAIN) != null
							&& HttpProtocol.GetInetAddress(SERVER_DOMAIN)
									.length() > 0) {
						// This branch ignores the caller's url and always posts to the Server_Proj
						// path on the resolved IP, whichever URL the caller passed.
						http.send(HttpRequest.HttpMethod.POST,
								HttpProtocol.getNewIp(HttpProtocol
										.GetInetAddress(SERVER_DOMAIN)),
								params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										Message msg = new Message();
										msg.what = handlerWaht;
										msg.obj = responseInfo.result;
										// As in every success path here, what carries the caller's
										// code and obj carries the response text.
										handler.sendMessage(msg);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// This is the fallback attempt, made once at the caller's
										// url; getData sends REQUEST_ISFAIL if it fails too, so a
										// request gets at most two attempts.
										getData(url, params, handler, handlerWaht);
									}
								});
					} else {
						// No fallback exists in this branch, so a single failure reaches the
						// Handler as REQUEST_ISFAIL.
						http.send(HttpRequest.HttpMethod.POST, url, params,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										Message msg = new Message();
										msg.what = handlerWaht;
										msg.obj = responseInfo.result;
										handler.sendMessage(msg);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										handler.sendEmptyMessage(REQUEST_ISFAIL);
									}
								});
					}
				}

			}.start();
		} catch (Exception e) {
			// Only exceptions thrown while creating HttpUtils or starting the thread end up here;
			// anything thrown inside run() is not caught by this block, and the Handler then gets
			// no message.
			e.printStackTrace();
		}
	}

	/**
	 * This sends one POST to url with no further fallback, and serves as requestDataByPost's
	 * second attempt.
	 */
	static void getData(String url, RequestParams params, final Handler handler,
			final int handlerWaht) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						msg.what = handlerWaht;
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(REQUEST_ISFAIL);
					}
				});
	}

	// 将域名解析为IP地址，失败时返回空串
	public static String GetInetAddress(String host) {

		// The starting value "" is what gets returned if the lookup never assigns IPAddress.
		String IPAddress = "";

		InetAddress inetAddress = null;

		try {

			// getByName returns a literal IP unchanged and does a DNS lookup for a host name.
			inetAddress = java.net.InetAddress.getByName(host);

			// getHostAddress gives the address in textual form, which getNewIp places directly
			// into the URL.
			IPAddress = inetAddress.getHostAddress();

		}

		catch (UnknownHostException e) {

			e.printStackTrace();

			// Returning "" rather than null means callers test the length; requestDataByPost
			// checks both null and length.
			return "";

		}

		return IPAddress;

	}

	// 使用IP调用
	static String getNewIp(String IP) {
		// Only the host differs from SERVER_IP: the IP replaces SERVER_HOST, and the path and
		// whois query stay the same.
		return "https://" + IP + "/Server_Proj.dll?whois=android89";
	}

	// 获取基本信息
	static RequestParams get_Base_info(Context mContext) {
		// The session values are read when the params are built, not when they are sent, so later
		// changes in SaveUserInfo do not alter a RequestParams that already exists.
		RequestParams param = new RequestParams();
		String ACCESS_SESS = SaveUserInfo.getInstance(mContext)
				.getACCESS_SESS();
		String LOGIN_SESS = SaveUserInfo.getInstance(mContext).getLOGIN_SESS();
		String LOGIN_TYPE = SaveUserInfo.getInstance(mContext).getLOGIN_TYPE();
		String USER_NAME = SaveUserInfo.getInstance(mContext).getUSER_NAME();
		String OPR_ID = SaveUserInfo.getInstance(mContext).getOPR_ID();
		// The key names match those in get_main_menu_Params, so the server sees the same five
		// session keys on every session-bound request.
		param.addBodyParameter("ACCESS_SESS", ACCESS_SESS);
		param.addBodyParameter("LOGIN_SESS", LOGIN_SESS);
		param.addBodyParameter("LOGIN_TYPE", LOGIN_TYPE);
		param.addBodyParameter("USER_NAME", USER_NAME);
		param.addBodyParameter("OPR_ID", OPR_ID);
		return param;
	}

}
