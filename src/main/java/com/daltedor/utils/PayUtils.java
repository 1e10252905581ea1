/*
 * Payment helpers. postJson sends the order fields as a form to a server URL and returns the raw
 * response text. showMsg turns a payment result code into a user-facing alert.
 */
package com.daltedor.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 支付请求和消息提示框
 */
public class PayUtils {

    public static class PaymentRequest {
        public String orderNo;
        public String channel;
        public int amount;

        public PaymentRequest(String orderNo, String channel, int amount) {
            this.orderNo = orderNo;
            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * @Title: showMsg
     * @Description: 展示消息对话框
     * @return: void
     */
    public static void showMsg(String message, String errorMsg, String extraMsg, Context context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Logs all three values to standard output before any mapping.
		System.out.println("返回的成功值--->"+message+"\n"+errorMsg+"\n"+extraMsg);
    	//判断支付结果
    	if ("fail".equals(message)) {
			message = "支付失败";
		}else if("cancel".equals(message)){
			message = "取消支付";
		}else if ("success".equals(message)) {
			message = "支付成功";
		}
    	
    	builder.setMessage(message);
    	builder.setTitle("提示");
    	builder.setPositiveButton("OK", null);
    	builder.create().show();
	}

    /**
     * 以post方式请求服务端参数
     *
     * @param url     请求地址
     * @param orderNo 订单号
     * @param channel 渠道
     * @param amount  支付金额
     * @param title   商品标题
     * @param name    商品描述
     * @return 服务端的请求结果
     * @throws IOException
     */
    public static String postJson(String url, String orderNo, String channel, int amount, String title, String name) throws IOException {
    	// Each call builds a new OkHttpClient, so no connection pool or settings carry over
    	// between payments.
    	OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("channel", channel);
        // The amount is sent as its decimal string, so 100 becomes "100".
        formEncodingBuilder.add("amount", amount + "");
        formEncodingBuilder.add("orderNo", orderNo);
        formEncodingBuilder.add("subject", title);
        formEncodingBuilder.add("body", name);
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
        		.url(url)
        		.post(body)
        		.build();
        // execute blocks until the server answers. On Android it must run off the main thread,
        // where network calls throw.
        Response response = client.newCall(request).execute();
        
        // The status code is never checked, so an error page's body is returned like a success.
        // Network failures surface as IOException.
        return response.body().string();
    }
}
