/*
 * Shows a first-run guide as a swipeable pager built in code, not from a layout. The pager's
 * adapter creates a new GuideFragment for each position and hands it that index, so each fragment
 * decides for itself what its page shows.
 */
package cn.calrinor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.calrinor.app.fragment.GuideFragment;

/**
 * First-run guide: three GuideFragment pages; the last page's join button opens MainActivity.
 */
public class Guide extends FragmentActivity {

    private static final int PAGE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // The pager's fragments are attached to it through its view id, so it gets an id from
        // resources before the adapter is set.
        pager.setId(R.id.guide_pager);
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                GuideFragment fragment = new GuideFragment();
                // The position runs from 0 to PAGE_COUNT - 1 and is set before the fragment is
                // returned, so the fragment can use it when it builds its page.
                fragment.setPosition(position);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }
}
