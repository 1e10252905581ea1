/*
 * Response holder for service rows. Each row keeps imgs, area, city, smuprice, smunit, ecore and
 * phone as single Strings.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class Single  extends BaseInfo {
	public List<single> list;
	
	public static class single{
		public String id;
		public String name;
		public String imgs;
		public String nick;
		public String area;
		public String city;
		public String sertitle;
		public String serbrief;
		public String smuprice;
		public String smunit;
		public String uaddr;
		public String ecore;
		public String phone;
	}

}
