/*
 * Adapts Volley's two response callbacks to one abstract pair, onMySuccess and onMyError, each
 * given the request number what chosen by the caller. loadingListener and errorListener build
 * listeners that capture what, so the number comes back unchanged with the result.
 */
package com.daltedor.interfaces;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley接口的回调
 */

public abstract class VolleyInterface {
	private Context context;
	public static Response.Listener<String> mListener;
	public static Response.ErrorListener mErrorListener;
	
	/**设置传入的Context以及相应的监听器*/
	public VolleyInterface(Context context,Response.Listener<String> Listener,
			Response.ErrorListener ErrorListener){
		this.context = context;
		this.mListener = Listener;
		this.mErrorListener = ErrorListener;
	}
	/**设置监听器返回值*/
	public abstract void onMySuccess(int what, String result);
	public abstract void onMyError(int what,VolleyError error);
	
	/**设置监听器*/
	public Response.Listener<String> loadingListener(final int what){
		// Overwrites the static field, so it always holds the listener built last by any instance,
		// not just this one.
		mListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				onMySuccess(what,result);
			}
		};
		return mListener;
	}
	
	public Response.ErrorListener errorListener(final int what){
		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(what,error);
			}
		};
		
		return mErrorListener;
	}

}
