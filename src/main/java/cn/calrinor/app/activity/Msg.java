/*
 * Message tab screen: sets its title to "消息" and sends the back key to a double-press exit helper.
 * It makes no network request.
 */
package cn.calrinor.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.utils.DoubleClickExitHelper;

import com.lidroid.xutils.ViewUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页
 */
public class Msg extends BaseActivity {

	private DoubleClickExitHelper mDoubleClickExit;

	public String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		// Created here, before any key event can reach onKeyDown.
		mDoubleClickExit = new DoubleClickExitHelper(this);
		((TextView) title_center).setText("消息");
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void dataRequest() throws IOException {
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes to the helper, which decides whether the press exits; every other
		// key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
