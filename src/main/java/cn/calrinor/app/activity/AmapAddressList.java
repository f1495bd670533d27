/*
 * Lets the user type an address and sends it back to the caller wrapped in an AddressModel. The
 * back control finishes with no result set, so the caller sees RESULT_CANCELED; only confirm
 * answers RESULT_OK.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.calrinor.app.R;
import cn.calrinor.app.model.AddressModel;

/**
 * 收货地址: the user enters an address and confirms. It answers "address" (an AddressModel) with
 * RESULT_OK.
 */
public class AmapAddressList extends Activity {

	private EditText address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap_address_list);
		address = (EditText) findViewById(R.id.address);
		findViewById(R.id.left_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		AddressModel model = new AddressModel();
		// The text is taken as typed, without trimming, so an empty field still gives a model,
		// with an empty address.
		model.setAddress(address.getText().toString());
		// putExtra accepts the model only because AddressModel is Serializable or Parcelable.
		setResult(RESULT_OK, new Intent().putExtra("address", model));
		finish();
	}
}
