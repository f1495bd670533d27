/*
 * Shows an about screen. Its title comes from titleText(), which subclasses override, and its
 * version line joins the app name with BaseApp.getVersionName(). xUtils binds the views, so inject
 * must run after setContentView and before any field is used.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们: the app's name and version.
 */
public class About extends Activity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.version)
	TextView version;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ViewUtils.inject(this);
		title.setText(titleText());
		try {
			version.setText(getString(R.string.app_name) + " V" + BaseApp.getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the screen shows only the app name, with no version.
			version.setText(R.string.app_name);
		}
	}

	/**
	 * Subclasses override this to change only the title; onCreate calls it after injection.
	 */
	protected String titleText() {
		return "关于我们";
	}
}
