/*
 * Response holder whose list pairs each ageid with an agename.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class AgeInfo extends BaseInfo {
	public List<ageInfo> list;
	
	public static class ageInfo{
		public String ageid;
		public String agename;		
	}
}
