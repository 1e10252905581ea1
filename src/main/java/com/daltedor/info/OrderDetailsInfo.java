/*
 * Response holder for price rows. Each row carries an int type and may hold child rows with the
 * same id, price, unit and title fields.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class OrderDetailsInfo extends BaseInfo{
	public List<orderDetailsInfo> list;
	
	public static class orderDetailsInfo{
		public int type;
		public String id;
		public String smuprice;
		public String smunit;
		public String smtitle;
		public List<child> child;
				
	}
	public static class child{
		public String id;
		public String smuprice;
		public String smunit;
		public String smtitle;
		
	}
}
