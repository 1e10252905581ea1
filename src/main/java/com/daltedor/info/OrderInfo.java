/*
 * Holds a single object whose only field is the oid.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

public class OrderInfo extends BaseInfo {
	
	public orderInfo list;
	
	public static class orderInfo{
		public String oid;
		
	}

}
