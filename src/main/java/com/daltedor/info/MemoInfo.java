/*
 * Response holder whose list gives each memo a title, memo text and nav.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class MemoInfo extends BaseInfo{
	public List<memoInfo> list;
	
	public static class memoInfo{
		public String title;
		public String memo;
		public String nav;
		
		
	}

}
