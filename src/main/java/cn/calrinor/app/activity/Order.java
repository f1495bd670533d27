/*
 * Shows a five-tab order screen in which a ViewPager is fed by MyPagerAdapter and a
 * PagerSlidingTabStrip is bound to it and styled in setTabsValue. onCreate sets the layout, lets
 * xUtils inject the annotated views and click handlers, and then calls initView to build the
 * pager. The adapter creates each tab's fragment on first request and keeps it in this activity's
 * fields, so onResume can reach the first tab and reload it when its list is empty. The back key
 * goes to DoubleClickExitHelper.
 */
package cn.calrinor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.fragment.CommFragment;
import cn.calrinor.app.fragment.OrderDetailFragment;
import cn.calrinor.app.utils.DoubleClickExitHelper;
import cn.calrinor.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends FragmentActivity {
	public String TAG = getClass().getSimpleName();
	// 从左到右的顺序所显示的对应的fragment
	private OrderDetailFragment allFrg = null;
	private OrderDetailFragment toPayFrg = null;
	private OrderDetailFragment toServeFrg = null;
	private OrderDetailFragment finishFrg = null;
	private CommFragment commFrg = null;

	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	ViewPager pager;
	@ViewInject(R.id.title)
	TextView title;

	/**
	 * Set in initView before setTabsValue, which uses it to turn dp and sp sizes into pixels.
	 */
	private DisplayMetrics dm;

	private DoubleClickExitHelper mDoubleClickExit;

	@OnClick(R.id.top_left)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.title_right)
	public void title_right(View v) {
		Intent it = new Intent(Order.this, Settlement.class);
		startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_parent);
		// Must come after setContentView so the @ViewInject fields resolve, because initView reads
		// title, pager and tabs right away.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// allFrg is null until the adapter has produced page 0, and in that case no reload is
		// attempted.
		if (allFrg != null) {
			if (allFrg.dataList == null || allFrg.dataList.size() < 1) {
				try {
					// A failure here is only printed, and the tab keeps whatever list it had.
					allFrg.initData(false, false, true, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MobclickAgent.onResume(Order.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(Order.this);
	}

	public void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);
		title.setText("订单");
		dm = getResources().getDisplayMetrics();
		// With five pages, a limit of 4 keeps every other page within range of any selected page,
		// so each fragment, once created, is not torn down by swiping.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);// 去除tab的分割线
		// applyDimension scales by density and the cast truncates, so at density 1.5 this gives
		// 1.5 → 1 px, and the 2 dp indicator below gives 3 px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#01adf9"));
		tabs.setSelectedTextColor(Color.parseColor("#01adf9"));
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The order of these titles must match the case numbers in getItem, and getCount returns
		 * titles.length, which is 5, so positions run from 0 to 4.
		 */
		private final String[] titles = { "全部", "待付款", "待服务", "已完成", "评价" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (allFrg == null) {
					allFrg = new OrderDetailFragment();
				}
				// Each order-list fragment is told its tab index, which is 0 to 3.
				allFrg.setPositionInFarther(position);
				fragment = allFrg;
				break;
			case 1:
				if (toPayFrg == null) {
					toPayFrg = new OrderDetailFragment();
				}
				toPayFrg.setPositionInFarther(position);
				fragment = toPayFrg;
				break;
			case 2:
				if (toServeFrg == null) {
					toServeFrg = new OrderDetailFragment();
				}
				toServeFrg.setPositionInFarther(position);
				fragment = toServeFrg;
				break;
			case 3:
				if (finishFrg == null) {
					finishFrg = new OrderDetailFragment();
				}
				finishFrg.setPositionInFarther(position);
				fragment = finishFrg;
				break;
			case 4:
				// The review tab is a different fragment type and gets no position.
				if (commFrg == null) {
					commFrg = new CommFragment();
				}
				fragment = commFrg;
				break;

			default:
				break;
			}

			return fragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For the back key, DoubleClickExitHelper alone decides whether the event is consumed.
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void dataRequest() throws IOException {

	}

	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	public boolean filter() {
		return false;
	}

}
