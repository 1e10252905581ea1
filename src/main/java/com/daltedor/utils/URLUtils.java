/*
 * Endpoint constants, each built by appending a route to one of three host scripts. Because every
 * piece is a compile-time constant, the concatenated values are inlined into calling classes.
 * IMAGE_URL is the prefix that relative image paths are appended to, as ViewPagerUtils does.
 * Account routes are split across hosts: login, register, nickname and avatar use USER_HOST, while
 * forget, verify, alter and publish use SERVICE_HOST. Changing one host therefore moves only part
 * of the user flow. SUBMIT_ORDER and COMMIT_ORDER hold the same route.
 */
package com.daltedor.utils;

public class URLUtils {
	/** 服务人员地址 **/
	private static final String SERVICE_HOST = "https://www.app-host.example/servant.php";
	/** 用户地址 **/
	private static final String USER_HOST = "https://www.app-host.example/front.php";
	/** 支付地址 **/
	private static final String PAY_HOST = "https://www.app-host.example/index.php";
	/** 图片基础地址 **/
	public static final String IMAGE_URL = "https://www.app-host.example";

	/** 用户登录 **/
	public static final String USER_LOGIN = USER_HOST + "/user/login";
	/** 忘记密码 **/
	public static final String FORGET_PASS = SERVICE_HOST + "/user/forget";
	/** 手机号码验证 **/
	public static final String PHONT_VERIFICATION = SERVICE_HOST + "/user/verify";
	/** 修改密码 **/
	public static final String UPDATE_PASS = SERVICE_HOST + "/user/alter";
	/** 用户注册 **/
	public static final String USER_REGISTER = USER_HOST + "/user/register";
	/** 手机号码验证 **/
	public static final String PHONE_YES_AND_NO = USER_HOST + "/user/phonecheck";
	/** 修改昵称 **/
	public static final String MODIFY_NICKNAME = USER_HOST + "/user/editName";
	/** 修改头像 **/
	public static final String MODIFY_IMAGE = USER_HOST + "/user/upload";
	/** 加载机构列表 **/
	public static final String LIST_ORG = USER_HOST + "/servant/org";
	/** 加载个人列表 **/
	public static final String LIST_PERSON = USER_HOST + "/servant/person";
	/** 提交订单 **/
	public static final String SUBMIT_ORDER = USER_HOST + "/servant/orderbuy";
	/** 提交订单后用户付款 **/
	public static final String USER_PAY = PAY_HOST + "/pay/pay";
	/** 个人中心获取用户信息 **/
	public static final String USER_LOGIN_INFO = USER_HOST + "/user/getmyself";
	/** 用户订单信息 **/
	public static final String USER_ORDER = USER_HOST + "/user/myorders";
	/** 用户未评论订单 **/
	public static final String USER_NOT_COMMENT_ORDER = USER_HOST
			+ "/user/myunevalorders";
	/** 评论订单 **/
	public static final String COMMENT_ORDER = SERVICE_HOST + "/user/publish";
	/** 添加关注 **/
	public static final String ADD_ATTENTION = USER_HOST + "/user/addCare";
	/** 我的关注 **/
	public static final String USER_ATTENTION = USER_HOST + "/user/myconcern";
	/** 重新关注 **/
	public static final String EDITOR_ATTENTION = USER_HOST + "/user/recare";
	/** 用户反馈 **/
	public static final String USER_FEEDBACK = USER_HOST + "/user/feekback";

	// 首页轮播图
	public static final String HOME_BANNER = USER_HOST + "/nav/banner";
	// 通过导航Id获得品牌介绍
	public static final String BRIEF_INTRODUCTION = USER_HOST + "/nav/getNavById";
	/**
	 * Uses USER_HOST under the nav routes, like the banner and brand entries above it.
	 */
	public static final String INDEX_ORI = USER_HOST + "/nav/indexOri";
	// 服务列表获取
	public static final String NURSING_HOME = USER_HOST + "/old/getnav";
	/**
	 * This and the next line sit under the same old routes as NURSING_HOME.
	 */
	public static final String HOME_CARE = USER_HOST + "/old/nur";
	public static final String HEALTHY = USER_HOST + "/old/check";
	// 获取订单详情
	public static final String ORDER_DETAILS = USER_HOST + "/old/dat";
	/**
	 * Under the order routes of USER_HOST, alongside DELETE_ORDER.
	 */
	public static final String BIRTH_PACKAGE_CHOICE = USER_HOST
			+ "/order/sytc";
	public static final String BASICS_PROJECT = USER_HOST+"/setmeal/getSMS";
	// 获取赠券数量
	public static final String COUPONS_NUM = USER_HOST+"/servant/getCoup";
	
	/**
	 * These five list endpoints all share the servant routes on USER_HOST.
	 */
	public static final String SERVICE_PROVIDER = USER_HOST+"/servant/maternity";
	public static final String ESCORT = USER_HOST+"/servant/hoser";
	public static final String EXAMINATION = USER_HOST+"/servant/medandreg";
	public static final String SERVICE_AGENCY = USER_HOST+"/servant/others";
	public static final String SINGLE = USER_HOST+"/servant/orderlist";
	// 优惠券
	public static final String MY_COUPONS = USER_HOST+"/user/mycoupons";
	// 提交订单接口
	public static final String COMMIT_ORDER = USER_HOST+"/servant/orderbuy";
	//取消订单
	public static final String CANCLE_ORDER=USER_HOST+"/old/calloff";
	//删除订单
	public static final String DELETE_ORDER=USER_HOST+"/order/delOrder";
	//确认完成订单
	public static final String COMPLETE_ORDER=USER_HOST+"/servant/orderSuccess";
	//支付成功后
	public static final String PAY_SUCCESS=USER_HOST+"/servant/paySuccess";
	/**
	 * The three range lookups share the list routes on USER_HOST.
	 */
	public static final String PRICE_QJ=USER_HOST+"/list/getPriSec";
	public static final String AREA_QJ=USER_HOST+"/list/getAreaSec";
	public static final String AGE_QJ=USER_HOST+"/list/getAgeSec";
	//添加评论
	public static final String ADD_COMMENTS=USER_HOST+"/Evaluate/seladd";
	//评论列表展示
	public static final String QUERY_COMMENTS=USER_HOST+"/evaluate/selshow";

}
