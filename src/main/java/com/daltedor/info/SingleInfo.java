/*
 * Response holder for service detail rows. Unlike Single, each row holds its pictures as a list of
 * imgs wrappers instead of one String.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class SingleInfo extends BaseInfo{
	public List<singleInfo> list;
	
	public static class singleInfo{
		public String sid;
		public String name;
		public String sertitle;
		public String address;
		public String serbrief;
		/**
		 * Each element wraps one imgsrc String. BirthPackageInfo.OrgOrder reuses the same element
		 * type for its pictures.
		 */
		public List<imgs> imgsrc;
		public String smid;
		public String smunit;
		public String price;
		public String count;
		public String phone;
		public String evanum;
		public String worktime;
		public String nike;
		public String age;
		public String ecore;
		public String birthaddr;
	}
	
	public static class imgs{
		public String imgsrc;
	}

}
