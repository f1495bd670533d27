/*
 * Shows the areas under one parent area and returns the area the user taps to the calling
 * activity. onCreate reads the parent "id" and the "level" extras, sets up the tap handler, and
 * then fetches from the city or the county endpoint depending on level, with the query signed over
 * a timestamp. The response callback maps the JSON into AreaModel objects stored in dataList,
 * which both the adapter and the tap handler read. One lazily created loading dialog is shown for
 * the request and dismissed on each completion path.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.AreaAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AreaModel;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择市区
 */
public class CityActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	ListView listview;
	private Dialog mDialog;
	private String TAG = getClass().getSimpleName();
	/**
	 * Parent area id from the intent. It is sent as province_id when level is "city" and as
	 * city_id when level is "county".
	 */
	private String id = "";
	/**
	 * dataRequest and parseResponseInfo call equals on this value, so the intent must carry a
	 * "level" extra.
	 */
	private String level;
	/**
	 * Filled by parseResponseInfo. The click handler uses the tapped position directly as an index
	 * into this list, so the list must stay in the adapter's order.
	 */
	private List<AreaModel> dataList;
	private AreaAdapter mAdapter;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		level =  getIntent().getStringExtra("level");
		// initView runs before the request, so the click listener is in place before any rows can
		// appear.
		initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void initView() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header view is added to this list, so the ListView position and the dataList
				// index are the same.
				areaModel = dataList.get(position);
				Intent it = new Intent();
				it.putExtra("model", areaModel);
				// The caller reads the chosen area from the "model" extra.
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	/**
	 * Holds the last tapped area and is written only in the click handler.
	 */
	private AreaModel areaModel;
	@Override
	public void dataRequest() throws IOException {
		// The loading dialog is dismissed in onFailure or in onSuccess before parsing.
		getDialog().show();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String url = "";
		// A level other than "city" or "county" leaves url empty and puts only time_stamp into the
		// map.
		if(level.equals("city")){
			url = URLManager.cityInfoURL;
			paramsMap.put("province_id", id+"");
		}else if(level.equals("county")){
			url = URLManager.countyInfoURL;
			paramsMap.put("city_id", id+"");
		}
		
		// Seconds since the epoch as a decimal string. For example, 1700000000123 ms becomes
		// "1700000000".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature covers the same map that built params, so the id and time_stamp are
		// signed. The sign value is appended afterwards and is not part of the signed set.
		String sign = SignatureAlgorithm.getSignature(paramsMap,"YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// Dismissed before parsing, so the dialog closes even if the body is null or the
				// JSON is invalid.
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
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
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// getInt throws JSONException if return_status is missing, and onSuccess catches it. A
		// value of 1 means success; any other value shows a tip looked up from error_code.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {// == 1
			JSONArray data = info.getJSONArray("data");
			dataList = ObjectMapperUtil.getInstance().getObjects(
					data.toString(), new TypeReference<List<AreaModel>>() {	});
			if (dataList != null) {
				// The adapter gets mode 1 for a city list and mode 2 for a county list.
				if(level.equals("city")){
					mAdapter = new AreaAdapter(this,this,dataList,1);
				}else if(level.equals("county")){
					mAdapter = new AreaAdapter(this,this,dataList,2);
				}
				listview.setAdapter(mAdapter);
			}
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
		}
		
	}

	@Override
	public boolean filter() {
		return false;
	}
	
	/**
	 * Creates the loading dialog on first use and reuses it afterwards, so every show and dismiss
	 * acts on the same instance.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}


}
