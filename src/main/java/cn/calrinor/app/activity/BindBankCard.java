/*
 * Shows the user's bound bank card. On creation, if the logged-in user's bind flag is "1", it
 * sends a signed GET request for the card. The callback parses the JSON into a BankCardModel and
 * fills the bank label with the bank's name and the card's last four digits. The loading dialog is
 * created lazily by getDialog, shown before the request and dismissed in both callbacks. Tapping
 * the bank row opens MyCardInfoAndEdit and passes the parsed model only once a successful response
 * has set it, so a tap before the reply opens that screen with no extra.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BankCardModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.BankInfoUtils;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankCard extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	
	private Dialog mDialog;
	private TextView bank_name;
	private TextView bind_text;
	private RelativeLayout bank_layout;
	
	/**
	 * The user is read once when the activity object is built, so the bind check and the user_id
	 * sent in the request both use that snapshot.
	 */
	private User user = MobileUser.getInstance().getUser();
	
	/**
	 * Stays null until a successful response is parsed; the row's click listener reads it to
	 * decide whether to attach the "model" extra.
	 */
	private BankCardModel model;
	
	@OnClick(R.id.bind_card_back)
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card_layout);
		ViewUtils.inject(this);
		initView();
		
		/**
		 * 当is_bind_card为1的时候才需要去调用接口链接
		 */
		if (user.getIs_bind_card().equals("1")) {
			// With any other flag value no request is sent, the dialog never shows and the
			// layout's default text stays.
			try {
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		bank_name = (TextView) findViewById(R.id.bank_name);
		bind_text = (TextView) findViewById(R.id.bind_text);
		bank_layout = (RelativeLayout) findViewById(R.id.bank_layout);
		bank_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BindBankCard.this, MyCardInfoAndEdit.class);
				if (model != null) {
					it.putExtra("model", model);
				}
				startActivity(it);
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		
		String url = URLManager.getBankCardURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000"; it goes
		// into the map before signing, so the signature covers it.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000L);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The sign is computed over the same map the query parameters were built from and is
		// appended afterwards, so it is not itself a signed field.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
        	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog is dismissed before parsing, so it closes even when the body is not
				// valid JSON; parse errors are only printed.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any return_status other than 1 counts as an error: the error_code string goes to
		// ErrorCodeUtils with this activity and the card views are left unchanged.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }else{
        	JSONObject cardJson = info.getJSONObject("card");
        	model = ObjectMapperUtil.getInstance().readValue(cardJson.toString(), BankCardModel.class);
        	if (model != null) {
        		String cardNumber = model.getBank_card();
            	char[] cardNumberarray = cardNumber.toCharArray();
            	// The card number's characters are passed to BankInfoUtils with offset 0 to look
            	// up the bank name.
            	String bankName = BankInfoUtils.getNameOfBank(cardNumberarray, 0);
            	Log.i(TAG, ""+bankName);
            	// Everything from the first dot on is dropped, e.g. "Abc.Def" becomes "Abc".
            	if (bankName.contains(".")) {
            		int index = bankName.indexOf(".");
            		bankName = bankName.substring(0,index);
    			}
            	Log.i(TAG, ""+bankName);
            	// Removes all compound drawables from the label before the card text is set.
            	bank_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            	// The label is the name followed by the last four digits in full-width
            	// parentheses, e.g. card "6222000012345678" gives "Abc（5678）".
            	bank_name.setText(bankName+"（"+cardNumber.substring(cardNumber.length() - 4, cardNumber.length())+"）");
            	bind_text.setVisibility(View.VISIBLE);
			}else{
				bind_text.setVisibility(View.INVISIBLE);
			}
        }
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Creates one loading dialog on first use and returns that same instance afterwards, so show
	 * and dismiss act on the same dialog.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
