/*
 * Edits a technician's "about" text, limited to 30 characters. onCreate prefills the box from the
 * "skills" intent extra, and a TextWatcher cuts the text at 30 and keeps the remaining-count label
 * up to date. The right button shows a loading dialog and sends a signed GET. On success the text
 * is stored in BaseApp and the screen closes with result code 279.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改技术人员特长
 */
public class ModifyTechManSkills extends BaseActivity {
	@ViewInject(R.id.skills)
	EditText skills;
	@ViewInject(R.id.word_num)
	TextView word_num;

	@OnClick(R.id.left)
	public void back(View v) {
		// Backing out reports RESULT_OK, which is a different code from the 279 set after a
		// successful save.
		setResult(RESULT_OK);
		finish();
	}

	@OnClick(R.id.right)
	public void right(View v) throws IOException {
		// The request is sent without any check, so the text goes out as typed.
		dataRequest();
	}

	private String TAG = this.getClass().getSimpleName();
	private Dialog mDialog;
	private MobileUser user = MobileUser.getInstance();
	private String skillsStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_skills);
		ViewUtils.inject(this);
		// If the extra is absent this is null and the box is left as it is.
		skillsStr = getIntent().getStringExtra("skills");
		initView();
	}

	@Override
	public void initView() {
		// The watcher is attached before setText, so prefilled text is also cut to 30 and the
		// counter is updated.
		skills.addTextChangedListener(textWatcher);
		if (skillsStr != null)
			skills.setText(skillsStr);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void dataRequest() throws IOException {
		// Shown before the request starts and dismissed in both callbacks.
		getDialog().show();
		String url = URLManager.techSkillsModifyURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getUser().getId());
		paramsMap.put("about", "" + skills.getText().toString());
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		// The signed parameters, including "about", travel in the query string of a GET.
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				if (getDialog().isShowing())
					getDialog().dismiss();
				if (responseInfo.result != null)
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
				if (getDialog().isShowing())
					getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Here the success marker is "success", not the "ok" used by the password screen.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "修改成功");
				// The same text is stored under two separate keys.
				BaseApp.set("user_skills", skills.getText().toString());
				BaseApp.set("engnieer_about", skills.getText().toString());
				// A custom result code that tells the caller the text was saved.
				setResult(279);
				finish();
			}
		}
	}

	
	public Dialog getDialog() {
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}

	TextWatcher textWatcher = new TextWatcher() {
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			temp = s.toString();
			// For 12 characters the label reads "最多输入18字". For 31 characters the text is cut to
			// the first 30, and that setText fires this method again with length 30, so the label
			// shows 0.
			if (temp.length() <= 30) {
				word_num.setText("最多输入" + (30 - temp.length()) + "字");
			} else {
				temp = s.toString().substring(0, 30);
				skills.setText(temp);
			}
		}
	};
}
