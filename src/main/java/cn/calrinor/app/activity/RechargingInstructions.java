/*
 * Shows the recharging instructions as a text page; YinliangDescriptionActivity.showText supplies
 * the layout, the title and the back button.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.calrinor.app.R;

/**
 * 充值说明: a page of text.
 */
public class RechargingInstructions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YinliangDescriptionActivity.showText(this, "充值说明", R.string.recharging_instructions);
	}
}
