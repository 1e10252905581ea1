package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's screen (the SDK and its payment channels are not available here).
 * It takes the charge and answers unpaid ("cancel"); a charge-less start answers "fail". Only a
 * test's own call to answerPaid makes it answer "success".
 */
public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static boolean paid;

	/** For tests: whether the following payments succeed. */
	public static void answerPaid(boolean paid) {
		PaymentActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Intent data = new Intent();
		if (charge == null || charge.isEmpty()) {
			data.putExtra("pay_result", "fail");
			data.putExtra("error_msg", "no charge");
		} else {
			data.putExtra("pay_result", paid ? "success" : "cancel");
			data.putExtra("error_msg", paid ? "" : "user_cancelled");
		}
		data.putExtra("extra_msg", "");
		// Finishes at once with no screen shown, where Ping++ first runs the chosen channel's
		// payment.
		setResult(RESULT_OK, data);
		finish();
	}
}
