/*
 * Single shared entry point for HTTP calls. Loopj methods go straight to one static
 * AsyncHttpClient. The Volley methods cancel earlier requests with the same tag, then attach
 * listeners from a VolleyInterface keyed by what. Finally they queue a StringRequest on the
 * application's request queue.
 */
package com.daltedor.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daltedor.application.MyApplication;
import com.daltedor.interfaces.VolleyInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpUtils_2 {
	/**
	 * Holds only the most recently built request; the queue keeps its own reference to each one.
	 */
	private StringRequest stringRequest;
	
	private static HttpUtils_2 httpUtils = new HttpUtils_2();
	/**单例模式，获取实例*/
	public static HttpUtils_2 getInstance(){
		return httpUtils;
	}
	/**创建对象，私有构造方法*/
	private HttpUtils_2(){}
	
	/**loopj请求*/
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 封装Get方法
	 * @param url 接口地址
	 * @param responseHandler 数据返回接口
	 */
	public  void getHttp(String url,AsyncHttpResponseHandler responseHandler){		
		client.get(url, responseHandler);
	}
	/**
	 * 封装Post方法
	 * @param url 接口地址
	 * @param params 请求Url的参数
	 * @param responseHandler 数据返回接口
	 */
	public  void postHttp(String url,RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.post(url, params, responseHandler);
	}
	
	/**
	 * 封装Volley的get请求
	 * @param what 用于区分，what加载不同布局
	 * @param context 上下文
	 * @param url	 接口地址
	 * @param tag 用于标记请求
	 * @param vif 回调接口volleyinterface
	 */
	public void getVollley(final int what,Context context,String url,String tag,VolleyInterface vif){
		/**在一次响应后决定终止该请求*/
		MyApplication.getHttpVolley().cancelAll(tag);
		// loadingListener and errorListener also overwrite VolleyInterface's static listener
		// fields.
		stringRequest = new StringRequest(Request.Method.GET, url, vif.loadingListener(what), vif.errorListener(what));
		stringRequest.setTag(tag);
		//将创建出的请求对象添加到队列里，队列会自动帮我们调用
		MyApplication.getHttpVolley().add(stringRequest);
		//然后调用start方法启动队列
		MyApplication.getHttpVolley().start();
		
	}
	
	/**
	 * 封装Volley的post请求
	 * @param what
	 * @param context 上下文
	 * @param url 请求接口地址
	 * @param tag 用于标记请求
	 * @param Params 请求的参数
	 * @param vif 回调接口VolleyInterface
	 */
	public void postVolley(final int what,Context context,String url,String tag,final ArrayMap<String,String> Params,VolleyInterface vif){
		/**在一次响应后决定终止该请求*/
		MyApplication.getHttpVolley().cancelAll(tag);
		
		// Overriding getParams makes Volley form-encode the given map as the POST body. The map is
		// read when the body is built, not when this method runs.
		stringRequest = new StringRequest(Request.Method.POST, url, vif.loadingListener(what), vif.errorListener(what)){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return Params;
			}
		};
		stringRequest.setTag(tag);
		//将创建出的请求对象添加到队列里，队列会自动帮我们调用
		MyApplication.getHttpVolley().add(stringRequest);
		//然后调用start方法启动队列
		MyApplication.getHttpVolley().start();
	}
	
}
