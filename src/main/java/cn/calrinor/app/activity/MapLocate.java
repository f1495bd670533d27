/*
 * Stand-in for the map screen (a map service can't be had here): it shows the address it is
 * given as text, with no map.
 */
package cn.calrinor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 地图定位：显示"addr"给出的地址
 */
public class MapLocate extends BaseActivity {

	@ViewInject(R.id.addr)
	TextView addr;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_locate);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		addr.setText(getIntent().getStringExtra("addr"));
	}

	@Override
	public void dataRequest() {
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void parseResponseInfo(JSONObject info) {
	}
}
