// Stand-in for the payment SDK's payment screen: no payment can be made, so it always answers unpaid.
package com.zdimo_story.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_OK and pay_result "fail" ("invalid" when no charge was given),
 * as the detail screens read it (pay_result, error_msg, extra_msg).
 */
public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Intent result = new Intent();
		if (charge == null || charge.length() == 0) {
			result.putExtra("pay_result", "invalid");
			result.putExtra("error_msg", "没有订单信息");
		} else {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "本版本不支持支付");
		}
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
