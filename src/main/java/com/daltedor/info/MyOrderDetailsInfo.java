/*
 * Holds the detail of a single order, shared by several service kinds. Fields for each kind sit
 * side by side, and values a given service does not use can stay null.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class MyOrderDetailsInfo  extends BaseInfo{
	/**
	 * Despite the name, list is one details object, not a List, so the response carries exactly
	 * one order.
	 */
	public myOrderDetailsInfo list;
	
	public static class myOrderDetailsInfo{
		public String id;
		public String sname;
		public String smuprice;
		public String mealcount;
		/**
		 * Meal lines of the order. Each SetmealInfo repeats the title, unit and unit price as
		 * Strings.
		 */
		public List<SetmealInfo> setmeal;
		public String title;
		public String username;
		public String ordernum;
		public String totalprice;
		public String sbf;
		public String addtime;
		/**
		 * The codes are Strings, so a check against -1 must compare the text "-1", not a number.
		 */
		public String status;//订单状态0-待支付，1-已支付待服务，-1:过期未支付，2-已服务，3-待评价，4-已评价
		//服务-地接管服务详情
		public String etime;//结束时间
		public String stime;//开始时间
		public String servant;//导游
		public String imgsrc;//导游图片地址
		public String snike;//导游昵称
		public String serbrief;//导游简介
		//服务----孕妇宝护航服务
		public String endtime;//结束时间
		public String saddress;//服务地址
		public String servicetime;//服务时间
		//我的关注
		public String concername;
		public String concernnike;
		public String buyer;
		public String profile;
		//个人信息
		public String age;
		public String address;
		public String cname;//快递员姓名
		public String cnike;//快递员昵称
		public String cage;//快递员年龄
		
		public String cheight;//快递员身高
		public String photo;//快递员相片
		public String baseinfo;//快递员简介
		//定制导游
		public String birthaddr;
		public String ispayed;//0未支付 1已支付
	}
	/**
	 * Same fields as BirthPackageInfo.Smeal, without smid.
	 */
	public static class SetmealInfo{
		public String smtitle;
		public String smunit;
		public String smuprice;
	}

}
