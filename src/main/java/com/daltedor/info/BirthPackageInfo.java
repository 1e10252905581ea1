package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class BirthPackageInfo  extends BaseInfo{
	
	
	/**
	 * Despite its name, list holds a single OrgOrder, not a collection.
	 */
	public OrgOrder list;
	
	public static class OrgOrder{
		public String sid;
		public String count;//浏览次数
		public String sertitle;//名称
		public String address;//地址
		public String ecore;//评分
		public String evanum;//评值数量
		public String serbrief;//简介
		public String nike;//昵称
		public String phone;//电话号码
		/**
		 * Reuses SingleInfo.imgs, so changes to that type affect this one too.
		 */
		public List<SingleInfo.imgs> imgsrc;//图片
		public List<Smeal> smeal;//套餐列表
		
	}
	public static class Smeal{
		public String smid;//套餐id
		public String smtitle;//套餐名称
		public String smunit;//单位
		public String smuprice;//价格
	}
	

}
