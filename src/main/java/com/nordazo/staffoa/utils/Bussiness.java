/*
 * Holds app-wide constants in one static class: string keys for request parameters and stored
 * values, integer response codes and dialog ids, endpoint paths relative to a server, and full
 * URLs for uploads, payment and HTML pages. Nothing here has behaviour; every member is public
 * static, so other code reads them directly without an instance. Several names share one string
 * value, so they address the same entry wherever they are used, and changing one of them alone
 * would split lookups that currently match.
 */
package com.nordazo.staffoa.utils;

/**
 * Acts only as a holder of constants; it declares no methods and no instance state.
 */
public class Bussiness {
	/**
	 * Unlike the other members this field is not final, so any code can reassign it at runtime.
	 */
	public static String Bugly_app_id = "YOUR_BUGLY_APP_ID";
	//利润中心点数和销售数据key的KEY
	public static final String data = "data";

	// 扫一扫
	public static final String mode = "mode";

	/**
	 * request_token further down holds the same string, so both names refer to the same token key.
	 */
	public static final String TOKEN = "token";

	// 是否从主页跳转过去
	public static final String IS_FROM_MAIN = "is_from_main";

	public static final String isPushin = "isPushin";
	
	// 请求返回码
	public static final int COMMON_SUCCESS = 200;
	/**
	 * The two response codes are distinct ints, 200 and 300, so a status value can be tested
	 * against each one separately.
	 */
	public static final int COMMON_TOKEN_ERROR = 300;

	// 图片上传
	public static final String UPLOAD_SINGL_IMAGE = "http://upload.example/res/Resource/Basic/uploadPhoto";

	// 弹出窗的Dialog
	public static final int DIALOG_PERSENAL_INFO = 1; // 个人信息
	/**
	 * The DIALOG_ ids run from 1 to 10 with no repeats, so each value selects exactly one dialog
	 * kind when callers compare against them.
	 */
	public static final int DIALOG_SALARY = 2; // 销售提成
	public static final int DIALOG_MEETTING = 3; // 志愿者报名
	public static final int DIALOG_LOGIN_FAILED = 4; // 登录失败
	public static final int DIALOG_DELETE = 5; // 删除
	public static final int DIALOG_SUBMIT = 6;//提交
	public static final int DIALOG_INTRODUCE = 7;//说明
	/**
	 * These last three ids carry no label; their meaning comes only from how callers use 8, 9 and
	 * 10.
	 */
	public static final int DIALOG_CANCLE = 8;
	public static final int DIALOG_EXIT = 9;
	public static final int DIALOG_PAY = 10;

	// 分享
	public static final String defaultShareImgUrl = "http://static.example/Uploads/share.png";

	/**
	 * Two distinct keys whose values equal their own names, so the two entries never collide.
	 */
	public static final String crashMsg = "crashMsg";
	public static final String crashMsgUpload = "crashMsgUpload";
	//闪屏是否轮播
	public static final String guideRun = "guideRun";

	// 请求首页数据成功标志
	public static final String login_success = "login_success";
	// 登录验证码
	public static final String login_validateCode = "validateCode";

	// 请求时用token key token值
	public static final String request_token = "token";
	// 请求时用mobile key 手机号
	public static final String request_mobile = "mobile";
	//请求Url 中的type参数
	public static final String type = "type";
	// 请求Url 中的pageSize参数
	public static final String pageSize = "pageSize";
	
	/**
	 * Keys whose string values match their field names exactly.
	 */
	public static final String sex = "sex";
	public static final String name = "name";
	public static final String joinmobile = "joinmobile";
	
	//页码值
	public static final String pageNo = "pageNo";
	

	// 三级推广
	public static final String leader = "leader";

	// 个人信息字段
	public static final String user_phone = "user_phone";
	/**
	 * Here the key strings differ from the field names: user_headimg maps to "headimg" and
	 * user_realname maps to "realname".
	 */
	public static final String user_headimg = "headimg";
	public static final String user_realname = "realname";

	/**
	 * IDCardNo, personal_IDCardNo and user_IDCardNo all hold "IDCardNo", so they are
	 * interchangeable when storing or reading a value.
	 */
	public static final String IDCardNo = "IDCardNo";

	public static final String personal_IDCardBack = "IDCardBack";
	public static final String personal_IDCardFront = "IDCardFront";
	/**
	 * Same string as bankAccountName declared further down, so both names read and write one
	 * entry.
	 */
	public static final String personal_bankAccountName = "bankAccountName";
	public static final String personal_bankCardNo = "bankCardNo";
	public static final String personal_bankName = "bankName";
	public static final String personal_IDCardNo = "IDCardNo";

	public static final String user_IDCardNo = "IDCardNo";

	// 开始获取验证码
	public static final String GET_VERIFICATE_CODE = "Login/getValidateCode";
	// 登录
	public static final String POST_LOGIN = "Login/login";
	// 获取个人信息
	public static final String GET_PERSONAL_INFO = "Login/getPersenalInfo";
	// 提交个人信息
	public static final String POST_SUBMIT_PERSONAL_INFO = "Login/submitPersonalInfo";
	// 获取顶部列表数据
	public static final String GET_TOP_LIST = "structure/getTopList";
	// 获取首页数据
	public static final String GET_MAIN_DATA = "Index/getMainData";
	// 志愿报名申请
	public static final String POST_JOIN_MEETING = "Message/JoinMeeting";
	// 请求绩效数据
	public static final String GET_PERFERMANCE_DATA = "toprecord/getPerfermance";
	// 请求销售数据
	public static final String GET_SALE_DATA = "toprecord/getSaleData";
	// 请求充值订单数据
	public static final String GET_RECHARGE_DATA = "toprecord/getRechargeData";
	
	// 请求我的发票
	public static final String GET_MY_APPLY_DATA = "Invoice/getMyExpensesData";
	
	/**
	 * Message and structure endpoint paths, written relative with no leading slash like the Login
	 * and Index paths above.
	 */
	public static final String GET_MESSAGE_LIST_DATA = "Message/getSortMsgList";
	
	public static final String GET_MESSAGE_LIST = "Message/getMessages";
	
	public static final String GET_MESSAGE_DETAILS = "Message/getMsgDetail";
	
	public static final String GET_MEMBER_LIST = "structure/getMemberList";
	
	//打开发票说明页面
	public static final String RECEIPT_INTRODUCTOIN = "/html/invoice.html";
	//跳转到个人中心 查看发票界面
	public static final String receiptType = "receiptType";
	//跳转到填写发票界面的数据key
	public static final String title = "title";
	public static final String address = "address";
	/**
	 * Keys handed to the invoice form screen together with title.
	 */
	public static final String areaCode = "areaCode";
	
	//提交发票信息URL
	public static final String SUBMIT_EXPENSE = "/Invoice/addExpense";
	//更新发票信息URL
	public static final String UPDATE_EXPENSE = "/Invoice/updateExpenseInfo";
	//删除发票的URL
	public static final String DELETE_EXPENSE = "/Invoice/cancelExpense";
	//向服务器返回的msgid
	public static final String msgid = "msgid";
	/**
	 * Five message type numbers, 1 to 5, matching in count the message1 to message5 keys further
	 * down.
	 */
	public static final int MESSAGE_TYPE_ONE = 1;
	public static final int MESSAGE_TYPE_TWO = 2;
	public static final int MESSAGE_TYPE_THREE = 3;
	public static final int MESSAGE_TYPE_FOUR = 4;
	public static final int MESSAGE_TYPE_FIVE = 5;

	//请求我的销售记录数据
	public static final String GET_MY_SALARY_DATA = "Index/getMySalaryData";
	
	//请求我的打卡记录数据
	public static final String GET_MY_ATTENCE_RECORD = "Index/getMyAttenceRecord";
	
	//打卡
	public static final String POST_PUNCHIN = "Index/punchIn";
	
	/**
	 * GET_PROVICE is written without a leading slash, while GET_AREA and GET_SOMEPATH below start
	 * with one.
	 */
	public static final String GET_PROVICE = "structure/getProvince";
	
	public static final String GET_AREA = "/Index/getArea";
	
	public static final String GET_SOMEPATH = "/Index/getSomePath";
	
	/**
	 * Plain parameter keys; each value is the lowercase form of its field name.
	 */
	public static final String province = "province";
	public static final String money = "money";
	public static final String alipay = "alipay";
	public static final String bankAccountName = "bankAccountName";
	public static final String supername = "supername";
	public static final String supermobile = "supermobile";
	public static final String index = "index";
	public static final String reason = "reason";
	public static final String starttime = "starttime";
	public static final String endtime = "endtime";
	public static final String itemid = "itemid";
	public static final String list = "list";
	public static final String num = "num";
	public static final String ordertype = "ordertype";
	
	/**
	 * Payment method keys that sit alongside alipay above; each value equals its name.
	 */
	public static final String jdpay = "jdpay";
	public static final String unionpay = "unionpay";
	public static final String wxpay = "wxpay";
	
	/**
	 * Five keys numbered the same as MESSAGE_TYPE_ONE to MESSAGE_TYPE_FIVE.
	 */
	public static final String message1 = "message1";
	public static final String message2 = "message2";
	public static final String message3 = "message3";
	public static final String message4 = "message4";
	public static final String message5 = "message5";
	
	/**
	 * The field names carry a my_pay_ prefix, but the key strings are just "year" and "month".
	 */
	public final static String my_pay_year = "year";
	public final static String my_pay_month = "month";
	public static final String arrivetime = "arrivetime";
	
	public static final String alert = "alert";
	public static final String nation = "nation";
	public static final String photo = "photo";
	
		/**
		 * Both base URLs end in a slash, so a relative path written without a leading slash, such
		 * as "Login/login", can be appended directly.
		 */
		public static final String PAY_DOMAIN = "http://pay.example/";
	public static final String REQUEST_HOME = "http://api.example/";
	/**
	 * Payment script paths, each relative with no leading slash.
	 */
	public static final String UNIONPAY = "pay/oa_pay/unionpay/pages/app.php";
	public static final String ALIPAY = "pay/oa_pay/alipay/app.php";
	public static final String JDPAY = "pay/oa_pay/jdpay/action/app.php";
	public static final String jdAppid = "YOUR_JD_APP_ID";
	public static final String WXPAY = "";
	/**
	 * Relative HTML page paths; RECEIPT_INTRODUCTOIN above is the one HTML path that begins with a
	 * slash.
	 */
	public static final String HTML_MESSAGE_COMMUNITY="html/community.html";
	public static final String HTML_MESSAGE_POLICY="html/c_policy.html";
	public static final String HTML_MESSAGE_NOTICE="html/rp_notice.html";
	public static final String HTML_MESSAGE_REPORT="html/m_report.html";
	public static final String HTML_MESSAGE_SHARE="html/wm_report.html";
	public static final String keywords="keywords";
}
