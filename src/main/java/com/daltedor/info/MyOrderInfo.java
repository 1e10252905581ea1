/*
 * Response holder for order list rows. It matches the all_Order row except that it has no stype.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class MyOrderInfo  extends BaseInfo {
	public List<order_info> list;
	public static class order_info{
		
		public String id;
		public String stime;
		public String etime;
		public String imgsrc;
		public String snike;
		public String sname;
		public String status;
		public String mcount;
		public String smunit;
		public String sprice;
		public String tprice;
	}

}
