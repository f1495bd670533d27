/*
 * Lists the cities where the service is open, grouped in an expandable list that keeps every group
 * expanded, and lets the user pick one. A city can be chosen by tapping it or by tapping the
 * located-city row, which matches the network-located city code against the loaded list. Either
 * choice returns the city name and id in an intent with result code 280, stores city_code in
 * BaseApp, and closes the screen. The list comes from a signed GET and is parsed into
 * openCityList. onScroll keeps a pinned copy of the current group header at the top, rebinding it
 * when the group changes and shifting it up as the next header pushes it out.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.OpenCityExpandAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CityModel;
import cn.calrinor.app.model.CityModelForGroup;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通城市列表
 */
public class OpenCityActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AMapLocationListener {

	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.expandlistview_opencity)
	ExpandableListView expandlistview;
	@ViewInject(R.id.local_city)
	TextView local_city;
	@ViewInject(R.id.topGroup)
	FrameLayout indicatorGroup;
	@ViewInject(R.id.loacl_layout)
	LinearLayout loacl_layout;

	private OpenCityExpandAdapter mAdapter;
	private ArrayList<CityModelForGroup> openCityList;
	private Dialog mDialog;
	private LocationManagerProxy mLocationManagerProxy;
	private String locateCity = "";
	private String locateCityCode = "";
	private boolean localCityIsOpen = false;

	@OnClick({ R.id.back })
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_city_layout);
		ViewUtils.inject(this);
		// Location is asked for before the list is loaded; its result arrives later through
		// onLocationChanged and only fills the located-city fields.
		requestLocation();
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

	public void requestLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		// Only the network-based "lbs" provider is used.
		mLocationManagerProxy.setGpsEnable(false);

	}

	/**
	 * Height of a group header row, measured in onScroll; while it is 0 the pinned header is
	 * neither bound nor moved.
	 */
	private int indicatorGroupHeight;// 顶部组项目的高度
	private int indicatorGroupHeightNext;
	/**
	 * Group currently bound to the pinned header, -1 until the first bind.
	 */
	private int indicatorGroupId = -1;// groupID
	private int indicatorGroupIdNext = -1;
	private LayoutInflater mInflater;
	private FrameLayout indicatorGroupNext;

	@Override
	public void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated group layout becomes the only child of indicatorGroup and is later passed
		// to getGroupView as its convertView.
		mInflater.inflate(R.layout.open_city_group_item, indicatorGroup, true);

		expandlistview.setOnScrollListener(this);
		expandlistview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// 重写点击组项目要干的事情,防止父布局点击事件
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// Returning true consumes the click, so groups cannot be collapsed.
						return true;
					}
				});
		expandlistview
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						Intent it = new Intent();
						it.putExtra(
								"city",
								openCityList.get(groupPosition).getArray()
										.get(childPosition).getCity_name());
						it.putExtra(
								"city_code",
								openCityList.get(groupPosition).getArray()
										.get(childPosition).getCity_id());
						BaseApp.set("city_code", openCityList
								.get(groupPosition).getArray().get(childPosition)
								.getCity_id());
						// The same result code 280 and extras are used by the located-city path
						// below.
						setResult(280, it);
						OpenCityActivity.this.finish();

						return true;
					}
				});

		loacl_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code stays empty until a successful location fix.
				if (locateCityCode == null || locateCityCode.equals("")) {
					ToastUtil.toastShort(OpenCityActivity.this, "未定位到城市");
				} else {
					if (openCityList != null) {
						// Finds the located city by comparing its code with each city id in every
						// group.
						for (int i = 0; i < openCityList.size(); i++) {
							for (int m = 0; m < openCityList.get(i).getArray()
									.size(); m++) {
								if (locateCityCode.equals(openCityList.get(i)
										.getArray().get(m).getCity_id())) {
									localCityIsOpen = true;

									Intent it = new Intent();
									it.putExtra("city", openCityList.get(i)
											.getArray().get(m).getCity_name());
									it.putExtra("city_code", openCityList.get(i)
											.getArray().get(m).getCity_id());
									BaseApp.set("city_code", openCityList.get(i)
											.getArray().get(m).getCity_id());

									setResult(280, it);

									OpenCityActivity.this.finish();
									break;
								}
							}
						}
						// If the list has not loaded yet, the tap does nothing; if it has and no
						// id matched, a "not open yet" tip is shown.
						if (!localCityIsOpen)
							ToastUtil.toastShort(OpenCityActivity.this, "定位城市尚未开通服务");
					}
				}
			}
		});

	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();

		String url = URLManager.openCityURL;
		HashMap<String, String> paramsMap = new HashMap<>();
		// Seconds since the epoch.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_APP_SECRET");
		// The sign covers only time_stamp and is appended after the params are built.
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				Log.i(TAG, resultInfo.result);
				if (resultInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(resultInfo.result);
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
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				Log.i(TAG, msg);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// A return_status of 1 means success; any other value shows the tip for error_code.
		if (info.getInt("return_status") == 1) {

			JSONArray dataArray = info.getJSONArray("openedCity");
			openCityList = (ArrayList<CityModelForGroup>) ObjectMapperUtil
					.getObjects(dataArray.toString(),
							new TypeReference<List<CityModelForGroup>>() {
							});
			if (openCityList != null) {
				mAdapter = new OpenCityExpandAdapter(OpenCityActivity.this,
						openCityList);
				expandlistview.setAdapter(mAdapter);
				if (mAdapter != null) {
					// Every group is expanded once after loading and, with group clicks consumed,
					// stays expanded.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						expandlistview.expandGroup(i);
					}
				}
			}
		} else {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,
					OpenCityActivity.this);
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// An error code of 0 is taken as a successful fix; other results leave the previous city
		// unchanged.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			Log.i(TAG, amapLocation.getCityCode() + "  "
					+ amapLocation.getCity() + "  "
					+ amapLocation.getDistrict() + "   "
					+ amapLocation.getStreet());
			locateCityCode = amapLocation.getCityCode();
			locateCity = amapLocation.getCity();
			Log.i(TAG, "locateCity: " + locateCity);
			// An empty or missing city name shows a not-located text instead.
			if (locateCity == null || locateCity.equals("")) {
				local_city.setText("未定位到城市");
			} else {
				local_city.setText(locateCity);
			}
		}
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ExpandableListView listView = ((ExpandableListView) view);
		// 获取可视的第一个组位置
		int npos = view.pointToPosition(0, 0);
		// A point over a divider gives no row, so the header is left as it is.
		if (npos == AdapterView.INVALID_POSITION) {
			// 条目可能在分隔线上面
			return;
		}
		long pos = listView.getExpandableListPosition(npos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		// No child index means the top row is a real group header: its height is recorded and the
		// pinned copy hidden. Otherwise a child row is at the top and the pinned copy is shown.
		if (childPos == AdapterView.INVALID_POSITION) {
			View groupView = listView.getChildAt(npos
					- listView.getFirstVisiblePosition());
			indicatorGroupHeight = groupView.getHeight();
			indicatorGroup.setVisibility(View.GONE);
		} else {
			indicatorGroup.setVisibility(View.VISIBLE);
		}
		if (indicatorGroupHeight == 0) {
			return;
		}
		// 当位置改变的时候更新组目录
		if (groupPos != indicatorGroupId) {
			mAdapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
					indicatorGroup.getChildAt(0), null);

			indicatorGroupId = groupPos;
			Log.e(TAG, "bind to new group,group position = " + groupPos);
		}
		if (indicatorGroupId == -1) {
			return;
		}
		// 处理组件在挤压过程中尺寸发生变化的问题
		int showHeight = indicatorGroupHeight;
		// Looks at the row just below the pinned header's bottom edge to see whether the next
		// group's header is pushing it up.
		int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			pos = listView.getExpandableListPosition(nEndPos);
			groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != indicatorGroupId) {
				View viewNext = listView.getChildAt(nEndPos
						- listView.getFirstVisiblePosition());
				// The next header's top is how much of the pinned header can still be seen.
				showHeight = viewNext.getTop();
				Log.e(TAG, "update the show part height of indicator group:"
						+ showHeight);
			}

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
					.getLayoutParams();
			// Shifts the pinned header up by the covered part: with a height of 60 and the next
			// header's top at 40, topMargin is -20; when the same group fills that spot the margin
			// stays 0.
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			indicatorGroup.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
