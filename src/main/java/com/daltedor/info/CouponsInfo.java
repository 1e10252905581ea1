package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

/**
 * Response holder for coupon rows, with money and isused kept as Strings next to cptitle, nav and
 * title.
 */
public class CouponsInfo extends BaseInfo{
	public List<couponsInfo> list;
	
	public static class couponsInfo{
		public String id;
		public String cptitle;
		public String money;
		public String nav;
		public String isused;
		public String title;
	}

}
