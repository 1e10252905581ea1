/*
 * Response holder whose list pairs each prid with a priname.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class PriceInfo extends BaseInfo{
	public List<priceinfo> list;
	
	public static class priceinfo{
		public String prid;
		public String priname;
		
	}

}
