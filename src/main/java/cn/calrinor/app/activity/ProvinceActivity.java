/*
 * Loads the province list from the server when the screen opens and shows it in the main list. A
 * tap on a province records it and requests that province's cities. A non-empty city list opens in
 * a popup beside the title bar, and an empty one ends the screen with the province itself. Both
 * requests sign a time-stamped parameter map and share one lazily created loading dialog. The
 * tapped province must be recorded before its city response arrives, because both the popup's pick
 * handler and the no-city branch read it.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.AreaAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AreaModel;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ScreenUtil;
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
 * Province picker. Tapping a province loads its cities into a popup. Picking a city, or a province
 * with no cities, ends the screen with result code 263 and an "area" extra. Back ends it with
 * RESULT_OK and no data.
 */
public class ProvinceActivity extends BaseActivity{
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.title_layout)
	RelativeLayout title_layout;
	/**
	 * Taken from the runtime class, so a subclass would log under its own name; every Log call in
	 * this class uses it.
	 */
	private String TAG = getClass().getSimpleName();
	
	@OnClick(R.id.back)
	public void back(View view){
		// A cancel also answers RESULT_OK, so callers can only tell it from a pick by the 263 code
		// and the "area" extra.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Filled only by a successful province response. Taps can reach it only after the adapter
	 * built from this same non-null list is in place.
	 */
	private List<AreaModel> dataList;
	private AreaAdapter mAdapter;
	private PopupWindow popView;
	private View contentView;
	private ListView popListview;
	/**
	 * Replaced on each city response; the popup's click listener indexes into whatever list is
	 * held here when the tap happens.
	 */
	private List<AreaModel> cityDataList;
	private AreaAdapter cityAdapter;
	/**
	 * Created on first use by getDialog and shared by the province and city requests, so one
	 * spinner covers whichever request is running.
	 */
	private Dialog mDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		// Must run before initView, because listview and title_layout are filled by annotation
		// injection and are still null until then.
		ViewUtils.inject(this);
		initView();
		try {
			// Returns once the request is sent; the list is filled later from the callback.
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
	public void initView() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Stored before the request is sent, because parseCityData and the popup's
					// pick handler both read it when the response comes back.
					currentSelectedModel = dataList.get(position);
					// The id is turned into a string by concatenation, e.g. 11 becomes "11", and
					// is sent as the province_id parameter.
					requestCityData(dataList.get(position).getProvince_id()+"");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void dataRequest() throws IOException {
		// Shown before sending so it covers the wait; both callbacks below dismiss it.
		getDialog().show();
		String url = URLManager.provincesInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Whole seconds, not milliseconds, e.g. 1234567890123 ms / 1000 gives "1234567890".
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		
		// The signature is computed over exactly the entries in paramsMap and then added as a
		// separate query parameter, so "sign" itself is not one of the signed values.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign",sign);
		Log.getRequestLink(TAG,url,paramsMap,sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// As for the city request, the dialog is dismissed before parsing, so it closes
				// even if the body is null or the JSON is invalid.
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				// A null body is skipped silently; the dialog is already gone and the list keeps
				// whatever it showed before.
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						// Parse and mapping errors are only printed, so a malformed response
						// leaves the screen unchanged.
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
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
			}
		});

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
	// Any status other than 1 is an error whose error_code goes to ErrorCodeUtils. getInt throws
	// JSONException if the field is missing or not a number, and the callback catches and prints
	// it.
	if(info.getInt("return_status") != 1){
			
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
			
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		}else{
			JSONArray data = info.getJSONArray("data");
			// The array is written back to a string so Jackson can map it to AreaModel objects
			// through the TypeReference.
			dataList = ObjectMapperUtil.getInstance().getObjects(data.toString(), new TypeReference<List<AreaModel>>() {});
			// A null result sets no adapter and the list stays blank. An empty list still gets an
			// adapter, just with no rows.
			if(dataList != null){
				// The last argument is 0 for this province list and 1 for the city list below.
				mAdapter = new AreaAdapter(this,this,dataList,0);
				listview.setAdapter(mAdapter);
			}
			
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
			
		}
	
	
	}
	
	private void requestCityData(final String province_id) throws IOException{
		getDialog().show();
		String url = URLManager.cityInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		// The province id is signed together with the time stamp.
		paramsMap.put("province_id", ""+province_id);
		
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign",sign);
		Log.getRequestLink(TAG,url,paramsMap,sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						// Only JSONException is caught here, since parseCityData declares nothing
						// else.
						parseCityData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
			}
		});
		
		
	}
	
	
	private void parseCityData(JSONObject info) throws JSONException{
		int return_status = info.getInt("return_status");
		// On an error the screen stays open, so the user can tap another province.
		if(return_status != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		}else{
			JSONArray data = info.getJSONArray("data");
			cityDataList = ObjectMapperUtil.getInstance().getObjects(data.toString(), new TypeReference<List<AreaModel>>() {});
			// Null and empty are treated alike: both fall through to returning the province.
			if(cityDataList != null && cityDataList.size() > 0){
				cityAdapter = new AreaAdapter(this,this,cityDataList,1);
				showPop(title_layout);
			}else{
				// province without cities: return the province itself
				Intent intent = new Intent();
				intent.putExtra("area",currentSelectedModel);
				setResult(263,intent);
				finish();
			}
			
		}
		
	}
	
	private AreaModel currentSelectedModel;
	private void showPop(final View parent) {
		// Any earlier popup reference is dropped, so each call builds a new popup attached to the
		// cityAdapter just created.
		if (popView != null)
			popView = null;
		if (popView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			contentView = mLayoutInflater.inflate(
					R.layout.city_pop_layout, null);
			// Width is four sevenths of the screen, with integer division first, e.g. 1080 / 7 =
			// 154, then 154 * 4 = 616 px; height is the screen height minus 100 px.
			popView = new PopupWindow(contentView, ScreenUtil.getScreenWidth(this)/7*4,
					ScreenUtil.getScreenHeight(this) - 100);

			popView.setAnimationStyle(R.style.AnimationFade);
			popListview = (ListView) contentView
					.findViewById(R.id.listview);
			popListview.setAdapter(cityAdapter);
		}
		// Focusable, outside-touchable and a non-null background together let a touch outside the
		// popup, or Back, close it.
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		int xPos = ScreenUtil.getScreenWidth(this);

		popView.showAsDropDown(parent, xPos, 0);
		popListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				AreaModel model = cityDataList.get(position);
				// Copies the province name and id onto the city entry so the single "area" extra
				// carries both. This changes the entry inside cityDataList itself.
				model.setProvince_name(currentSelectedModel.getProvince_name());
				model.setProvince_id(currentSelectedModel.getProvince_id());
				Intent intent = new Intent();
				intent.putExtra("area", model);
				// Dismissed before finish so the popup window does not outlive the activity.
				popView.dismiss();
				setResult(263,intent);
				finish();
			}
		});

	}

	/**
	 * Created once and reused, so show and dismiss always act on the same dialog.
	 */
	public Dialog getDialog() {
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result is always RESULT_OK with no data, the same as the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
