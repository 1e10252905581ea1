/*
 * Response holder whose list gives each banner an imgsrc and an imgbrief.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class BannerInfo extends BaseInfo{
	public List<bannerInfo> list;
	
	public static class bannerInfo{
		public String imgsrc;
		public String imgbrief;
	}

}
