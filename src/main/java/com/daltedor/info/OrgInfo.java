/*
 * Response holder for organisation rows, with the address, des, evanum and ecore of each sid.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class OrgInfo extends BaseInfo {
	public List<orgInfo> list;
	public static class orgInfo{
		public String sid;
		public String unike;
		public String imgsrc;
		public String address;
		public String des;
		public String evanum;
		public String ecore;
	}

}
