/*
 * Response holder for person rows, with the age, addresses, smuprice, sbf and rating fields kept
 * as Strings.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class PersonInfo extends BaseInfo{
	public List<personInfo> list;
	
	public static class personInfo{
		public String uname;
		public String imgsrc;
		public String sid;
		public String ecore;
		public String evanum;
		public String addrc;
		public String birthaddr;
		public String smuprice;
		public String des;
		public String uage;
		public String sbf;
	}

}
