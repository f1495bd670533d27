/*
 * Shows one mall item passed in the "mall" intent extra, with its image, title, description and
 * price. Tapping the exchange button opens ExchangeMall with the item's id and price. The item is
 * read once in onCreate and every view is filled by initView. No network request is made here, so
 * filter, dataRequest and parseResponseInfo do nothing.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.MallModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MallDetail extends BaseActivity {
	@ViewInject(R.id.description)
	TextView description;
	@ViewInject(R.id.gold_num)
	TextView gold_num;
	@ViewInject(R.id.name)
	TextView title;
	@ViewInject(R.id.img)
	ImageView img;
	@ViewInject(R.id.shake)
	TextView shake;

	private String TAG = this.getClass().getSimpleName();
	private Dialog mDialog = null;
	/**
	 * Null when the "mall" extra is missing; initView then leaves every view empty.
	 */
	private MallModel model=null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options and the loading listener come from factories keyed by type, and are shared
	 * by the one image load in initView.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_TECH_SERVE_DETAIL);
	private  ImageLoadingListener listener=ImageAnimateDisplayFactory.getInstance(1);
	private MobileUser user=MobileUser.getInstance();
	 
	@OnClick(R.id.left_title)
	public void back(View v) {
		finish();
	}
	
	@OnClick(R.id.shake)
	public void shake(View v){
		Intent it=new Intent(MallDetail.this,ExchangeMall.class);
		it.putExtra("type", "mall");
		it.putExtra("mall_id", model.getId());
		it.putExtra("price", model.getPrice());
		startActivity(it);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_detail);
		ViewUtils.inject(this);
		// The extra is deserialized into a MallModel here, before initView reads it.
		model=(MallModel) getIntent().getSerializableExtra("mall");
		initView();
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

	@Override
	public void initView() {
		if(model!=null){
			// The stored image path is relative, so it is joined to the base image URL.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getImage(), img, options,listener);
			title.setText(model.getGift_title());
			description.setText(model.getDescription());
			// The price is shown followed by a unit suffix.
			gold_num.setText(model.getPrice()+"两");
			// The listener builds the same intent as the annotated shake method; it is attached
			// only when an item was passed.
			shake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(MallDetail.this,ExchangeMall.class);
					it.putExtra("type", "mall");
					it.putExtra("mall_id", model.getId());
					it.putExtra("price", model.getPrice());
					startActivity(it);
				}
			});
		}
	}

	@Override
	public boolean filter() {
		// This screen has no input to validate.
		return false;
	}


	public void dataRequest() throws IOException {
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {

	}


	public Dialog getDialog() {
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}
}
