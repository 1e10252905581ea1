/*
 * list is one instance of an empty nested class, so no fields beyond BaseInfo are read.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

public class Not_Comment_Order extends BaseInfo {
	
	public not_Comment_Order list;
	
	public static class not_Comment_Order{
		
	}

}
