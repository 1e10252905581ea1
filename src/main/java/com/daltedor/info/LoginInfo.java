/*
 * Response holder for logged-in user rows, with uid, type, nick, imgsrc, phone, name, sex and
 * userprofile all kept as Strings.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class LoginInfo     extends BaseInfo {
	public List<logininfo> list;
	
	public static class logininfo{
		public String uid;
		public String type;
		public String nick;
		public String imgsrc;
		public String phone;
		public String name;
		public String sex;
		public String userprofile;
	}

}
