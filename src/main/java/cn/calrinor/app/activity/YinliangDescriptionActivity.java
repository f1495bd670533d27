package cn.calrinor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.R;

/**
 * 银两说明: a page of text.
 */
public class YinliangDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showText(this, "银两说明", R.string.yinliang_description);
	}

	/** Shows the text page with its title; the back button finishes the activity. */
	static void showText(final Activity activity, String title, int text) {
		activity.setContentView(R.layout.text_page);
		((TextView) activity.findViewById(R.id.title_center)).setText(title);
		((TextView) activity.findViewById(R.id.text)).setText(text);
		activity.findViewById(R.id.left_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
