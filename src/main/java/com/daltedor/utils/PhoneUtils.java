/*
 * Single shared helper that dials a number at once with ACTION_CALL through one reused intent. The
 * context is cast to Activity, so any other Context type fails there.
 */
package com.daltedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
	
	private static PhoneUtils phoneUtils = new PhoneUtils();
	private PhoneUtils (){
		
	}
	public static PhoneUtils getInstance(){
		return phoneUtils;
	}
	private Intent mIntent = new Intent();
	
	/***
	 * 电话调用
	 * @param context
	 * @param phoneNum
	 */
	public void CallPhone(Context context,String phoneNum){
		mIntent.setAction(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:"+phoneNum);		
		mIntent.setData(data);
		((Activity) context).startActivity(mIntent);
	}
}
