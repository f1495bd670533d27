/*
 * Takes a recharge amount, pays it through PayClient, waits for the client's return value and
 * shows the outcome in pay_state. setResult(RESULT_OK) is called only when the client returns
 * PayClient.PAID. Any other return leaves the result unset, so leaving through the back control
 * gives the caller RESULT_CANCELED.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.ToastUtil;

import com.payment.sdk.PayClient;

/**
 * 充值: pays the amount of silver through the payment SDK and shows whether it was paid. Only a
 * paid recharge answers RESULT_OK.
 */
public class PayActivity extends Activity {

	private EditText amount;
	private TextView pay_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		amount = (EditText) findViewById(R.id.amount);
		pay_state = (TextView) findViewById(R.id.pay_state);
		findViewById(R.id.left_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		String money = amount.getText().toString();
		// Only an empty field is rejected. The text is not trimmed, so spaces reach the client as
		// part of the amount.
		if (TextUtils.isEmpty(money)) {
			ToastUtil.toastShort(this, "请输入充值金额");
			return;
		}
		// The order number is the user id, an underscore and the current milliseconds. For
		// example, user 42 at 1234567890123 ms gives "42_1234567890123", so two payments get
		// different numbers unless they are made in the same millisecond.
		String orderNo = MobileUser.getInstance().getUser().getId() + "_" + System.currentTimeMillis();
		if (PayClient.PAID.equals(new PayClient(this).pay(orderNo, money))) {
			pay_state.setText("支付成功");
			// The result is set but the screen stays open; the caller receives it when the user
			// leaves.
			setResult(RESULT_OK);
		} else {
			pay_state.setText("未支付，银两余额不变");
		}
	}
}
