/*
 * Response holder for the people the user follows, with contact, profile and body details as
 * Strings.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class MyAttentionInfo extends BaseInfo{
	public List<myAttentionInfo> list;
	
	/**
	 * Serializable with a fixed serialVersionUID, so one followed person can be passed whole
	 * between screens through Intent extras.
	 */
	public static class myAttentionInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String telphone;
		public String imgsrc;
		public String id;
		public String concername;
		public String concernnike;
		public String sex;
		public String height;
		public String age;
		public String address;
		public String profile;
	}

}
