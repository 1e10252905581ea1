/*
 * Response holder whose list pairs an area id with its addtitle.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class AreaInfo  extends BaseInfo {
	public List<areaInfo> list;
	
	public static class areaInfo{
		public String id;
		public String addtitle;
	}

}
