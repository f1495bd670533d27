package cn.calrinor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.calrinor.app.R;
import cn.calrinor.app.fragment.AskFragment;
import cn.calrinor.app.fragment.CircleFragment;
import cn.calrinor.app.fragment.MyAnswerFragment;
import cn.calrinor.app.fragment.MyAskFragment;
import cn.calrinor.app.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

/**
 * Questions and answers: all questions, reward questions, the circle, my questions and my answers, one
 * tab each.
 */
public class QuestionsAndAnswers extends FragmentActivity {

	private static final String[] TITLES = {"全部问题", "悬赏问题", "圈子", "我的提问", "我的回答"};
	private final Fragment[] pages = new Fragment[TITLES.length];
	/** The circle page; its adapter updates the page's list after a praise. */
	public CircleFragment circleFrg = new CircleFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the pages are made anew, so that circleFrg is the circle page shown
		super.onCreate(null);
		setContentView(R.layout.questions_and_answers);
		for (int i = 0; i < 2; i++) {
			AskFragment ask = new AskFragment();
			ask.setPosition(i);
			pages[i] = ask;
		}
		pages[2] = circleFrg;
		pages[3] = new MyAskFragment();
		pages[4] = new MyAnswerFragment();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// every page is kept, so that a list shown once stays when another tab is shown
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				return pages[position];
			}

			public int getCount() {
				return pages.length;
			}

			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

		});
		((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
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
}
