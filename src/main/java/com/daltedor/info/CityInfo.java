/*
 * Same shape as the area holder, except that the key field is named cid.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class CityInfo  extends BaseInfo{
	public List<cityInfo> list;
	public static class cityInfo{
		public String cid;
		public String addtitle;
	}

}
