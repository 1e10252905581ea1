/*
 * Single shared holder of a progress dialog. Every DialogShow builds a fresh ProgressDialog for
 * the given context, and DialogDismiss closes the one built last.
 */
package com.daltedor.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.daltedor.application.MyApplication;

/**
 * 获取ProgressDialog对话框
 */

public class DialogUtils {
	private static DialogUtils dialogUtils = new DialogUtils();
	private DialogUtils(){
	}
	public static DialogUtils getIntence(){
		return dialogUtils;
	}
	
	private  ProgressDialog mProgressDialog;
	private  String message = "正在加载，请稍后...";
	private Context context;
	private int type;
	
	/**
	 * 初始化dialog信息
	 */
	private void initDialog(Context context){
		
		mProgressDialog = new ProgressDialog(context);
		
		/**判断登录，决定对话框提示信息*/
		if (MyApplication.getLogin()) {
			// After setType(1) and setMessage, a logged-in show uses the custom text once, then
			// resets type to 0. The next show falls back to the default text. When not logged in,
			// the last message set stays as it is.
			if (type != 1) {
				message = "正在加载，请稍后...";				
			}else {
				type = 0;
			}
		}
		mProgressDialog.setMessage(message);
	}
	/**获取dialog对话框并显示*/
	public void DialogShow(Context context){
		initDialog(context);	
		mProgressDialog.show();
	}
	/**关闭对话框*/
	public void DialogDismiss(){
		if (mProgressDialog != null) {	
			mProgressDialog.dismiss();
		}
	}
	/**设置message*/
	public void setMessage(String message) {
		this.message = message;
	}
	/**设置type*/
	public void setType(int type) {
		this.type = type;
	}

}
