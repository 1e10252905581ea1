/*
 * Response holder for a list of orders. Every value in a row, including stime, etime, sprice and
 * tprice, is a String, even the numeric ones.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class All_Order extends BaseInfo {
	public List<all_Order> list;
	
	public static class all_Order{
		public String id;
		public String stime;
		public String etime;
		public String imgsrc;
		public String snike;
		public String sname;
		public String status;
		public String stype;
		public String mcount;
		public String smunit;
		public String sprice;
		public String tprice;
	}

}
