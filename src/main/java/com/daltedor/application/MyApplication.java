/*
 * Holds process-wide state in static fields: a Volley request queue, a shared list, the login,
 * http and image flags, and a city name. The flags start false and the city starts null until a
 * setter runs. The request queue exists only after onCreate, which Android runs when the process
 * starts.
 */
package com.daltedor.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.daltedor.info.SerializableList;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Starts as an empty list. setList replaces the reference with the caller's list.
	 */
	private static List<SerializableList> mList = new ArrayList<SerializableList>();
	private static RequestQueue requestQueue;
	
	private static boolean isLogin;
	private static boolean isHttp;
	private static boolean isImage;
	private static String City;
	
	public static void setList(List<SerializableList> list) {
		mList = list;
	}
	
	public static List<SerializableList> getList() {
		return mList;
	}
	
	public static void setisImage(boolean is) {
		isImage = is;
	}
	
	public static boolean getisImage() {
		return isImage;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is used so the queue does not hold on to any single activity.
		requestQueue = Volley.newRequestQueue(this.getApplicationContext());
	}
	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public static RequestQueue getHttpVolley() {
		return requestQueue;
	}
	public static void setLogin(boolean isLogin) {
		MyApplication.isLogin = isLogin;
	}
	public static void setCity(String City) {
		MyApplication.City = City;
	}
	public static String getCity() {
		return City;
	}
	public static boolean getLogin() {
		return isLogin;
	}
	public static void setHttp(boolean Http) {
		isHttp = Http;
	}
	public static boolean gethttp() {
		return isHttp;
	}
}
