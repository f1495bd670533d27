/*
 * One page of the first-launch guide. The host sets position before the view is built, and
 * onActivityCreated picks the page image from it. Positions 0 and 1 show an image only. Position 2
 * also shows a join button that marks the guide as seen, opens MainActivity and closes the host
 * activity.
 */
package cn.calrinor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.MainActivity;
import cn.calrinor.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 引导页
 */
public class GuideFragment extends Fragment {

	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.img)
	public ImageView img;

	@ViewInject(R.id.join)
	public ImageView join;

	/**
	 * Must be set before onActivityCreated, because initView reads it only there. A value other
	 * than 0, 1 or 2 sets no background and leaves join as inflated.
	 */
	public int position = 0;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private View mFragmentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.guide_fragment, null);
		ViewUtils.inject(this, mFragmentView);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after ViewUtils.inject in onCreateView, so img and join are bound.
		initView();
	}

	public void initView() {
		if (position == 0) {
			img.setBackgroundResource(R.drawable.guide_1);
			join.setVisibility(View.GONE);
		} else if (position == 1) {
			img.setBackgroundResource(R.drawable.guide_2);
			join.setVisibility(View.GONE);
		} else if (position == 2) {

			img.setBackgroundResource(R.drawable.guide_3);
			join.setVisibility(View.VISIBLE);

			join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Storing "false" under is_first_launch records that the guide has been
					// completed.
					BaseApp.set("is_first_launch", "false");
					Intent it = new Intent(getActivity(), MainActivity.class);
					// The fromLaunch extra tells MainActivity that it was opened from this guide.
					it.putExtra("fromLaunch", "true");
					getActivity().startActivity(it);
					// Finishing the host activity keeps Back in MainActivity from returning to the
					// guide.
					getActivity().finish();
				}
			});
		}
	}

}
