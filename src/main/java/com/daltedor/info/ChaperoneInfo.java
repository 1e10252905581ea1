/*
 * Response holder for a list of chaperone rows. Each row's price, age and ecore are kept as
 * Strings next to the name, imgsrc and addr.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class ChaperoneInfo extends BaseInfo{
	public List<chaperoneInfo> list;
	
	public static class chaperoneInfo{
		public String id;
		public String name;
		public String imgsrc;
		public String serbrief;
		public String price;
		public String smunit;
		public String age;
		public String addr;
		public String ecore;
	}

}
