/*
 * Binds a list of circle posts to list rows, filling each row with the author's name, gender,
 * avatar, badge, text, an image grid, counts, a relative time and a praise button. getView
 * inflates a fresh row every time, fills a ViewHolder and attaches click handlers that open a
 * profile or the post detail. A praise click runs toPraiseRequest, a signed GET. On success,
 * handlePraiseResult updates the matching post in the host activity's list, chosen by type, and
 * pushes that list back through the host's adapter. The context must be an Activity, and the
 * activity must be the host screen type that type names, because both are cast.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.CircleDetail;
import cn.calrinor.app.activity.MyCircle;
import cn.calrinor.app.activity.OtherView_CarOwer_Profile_Activity;
import cn.calrinor.app.activity.OtherView_Tech_Profile_Activity;
import cn.calrinor.app.activity.QuestionsAndAnswers;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BusinessUser;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.CircleModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.view.EmoticonsTextView;
import cn.calrinor.app.view.NoScrollGridView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleAdapter extends BaseAdapter {

	private String TAG = this.getClass().getSimpleName();
	/**
	 * Kept by reference, not copied; getCount, getView and toPraiseRequest all index into it by
	 * position.
	 */
	private List<CircleModel> dataList;
	private Activity activity;
	private Context context;
	/**
	 * Chooses the host screen in handlePraiseResult: 0 casts activity to QuestionsAndAnswers and 1
	 * to MyCircle, while other values update no list.
	 */
	private int type = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	/**
	 * Used for the car logo icon of each row.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Holds only the grid adapter of the row bound most recently; each getView that shows images
	 * replaces it.
	 */
	private UrlCoverImageAdapter imageAdapter;

	public CircleAdapter(Activity activity, Context context,
			List<CircleModel> dataList, int type) {
		this.activity = activity;
		this.context = context;
		this.dataList = dataList;
		this.type = type;
	}

	/**
	 * handlePraiseResult calls this on the host's adapter after it marks a post as praised, so the
	 * rows are rebuilt from the updated list.
	 */
	public void setDataChanged(List<CircleModel> dataList, int type) {
		this.dataList = dataList;
		notifyDataSetChanged();
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are always inflated anew; recycled views are not reused
		if (true) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_list_child_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding and returns the freshly inflated row as it is.
		final CircleModel model = dataList.get(position);
		if (model != null) {
			if (model.getUser_info() == null
					|| model.getUser_info().getUser_name() == null) {
				holder.name.setText("");
			} else {
				holder.name.setText("" + model.getUser_info().getUser_name());
			}
			final BusinessUser userInfo = model.getUser_info();
			// Gender "0" hides the icon, "1" shows male and "2" shows female; any other non-null
			// value leaves the icon as it was inflated.
			if (userInfo != null) {
				if (userInfo.getGender() != null) {
					if (userInfo.getGender().equals("0")) {
						holder.gender.setVisibility(View.GONE);
					} else if (userInfo.getGender().equals("1")) {
						holder.gender.setVisibility(View.VISIBLE);
						holder.gender.setBackgroundResource(R.drawable.male);
					} else if (userInfo.getGender().equals("2")) {
						holder.gender.setVisibility(View.VISIBLE);
						holder.gender.setBackgroundResource(R.drawable.female);
					}
				} else {
					holder.gender.setVisibility(View.GONE);
				}
			} else {
				holder.gender.setVisibility(View.GONE);
			}
			if (userInfo != null) {
				// An author of user type "1" takes the avatar from the user record. Other authors
				// take it from the signed certificate's personal photo, and when that is missing,
				// an empty URL still goes through the loader with the same avatar options.
				if ("1".equals(userInfo.getUser_type())) {
					String carAvaUrl = userInfo.getAvatar();
					if (carAvaUrl != null) {
						imageLoader.displayImage(URLManager.URL_IMAGE_BASE
								+ carAvaUrl, holder.avatar, avatarOptions,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holder.avatar,
								avatarOptions, animateFirstListener);
					}
				} else {
					CertificateModel signModel = userInfo.getSigned_info();
					if (signModel != null) {
						String avaUrl = signModel.getPersonal_photo();
						if (avaUrl != null) {
							Log.i(TAG, URLManager.URL_IMAGE_BASE + avaUrl);
							imageLoader.displayImage(URLManager.URL_IMAGE_BASE
									+ avaUrl, holder.avatar, avatarOptions,
									animateFirstListener);
						} else {
							imageLoader.displayImage("", holder.avatar,
									avatarOptions, animateFirstListener);
						}
					} else {
						imageLoader.displayImage("", holder.avatar,
								avatarOptions, animateFirstListener);
					}
				}

			}

			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Routing reads the post's own user type, not the author record's: "1" opens
					// the car-owner profile, "2" the tech profile, and anything else does nothing.
					if (model.getUser_type() != null
							&& model.getUser_type().equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context,
								OtherView_CarOwer_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					} else if (model.getUser_type() != null
							&& model.getUser_type().equals("2")) {
						Intent intent = new Intent();
						intent.setClass(context,
								OtherView_Tech_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					}

				}
			});

			holder.location.setText("" + model.getLocation());
			// The badge shows only when user_diff is "1"; its drawable is identity_v for posts of
			// user type "1" and blue_v otherwise.
			if (model.getUser_info() != null
					&& model.getUser_info().getUser_diff() != null) {
				String isCertificate = model.getUser_info().getUser_diff();
				if (isCertificate.equals("1")) {
					holder.identity_v.setVisibility(View.VISIBLE);
					if (model.getUser_type() != null
							&& model.getUser_type().equals("1")) {
						holder.identity_v
								.setImageResource(R.drawable.identity_v);
					} else {
						holder.identity_v.setImageResource(R.drawable.blue_v);
					}
				} else {
					holder.identity_v.setVisibility(View.GONE);
				}
			} else {
				holder.identity_v.setVisibility(View.GONE);
			}

			String contentStr = model.getContent();

			if (contentStr != null && !contentStr.equals("")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(contentStr);
			} else {
				holder.content.setVisibility(View.GONE);
			}
			String pics = model.getImages();
			// Images arrive as one comma-separated string of relative paths, and each path becomes
			// one grid cell.
			if (pics != null && !pics.equals("")) {
				int resId = 0;
				holder.imgs_gv.setVisibility(View.VISIBLE);
				String[] picsArray = null;
				if (pics.contains(",")) {
					picsArray = pics.split(",");
				} else {
					picsArray = new String[1];
					picsArray[0] = pics;
				}
				// The number of images sets the grid shape. One image gives 1 column of 100dp, two
				// or four give 2 columns of 86dp, and three, five or more give 3 columns of 70dp,
				// so four images form a 2x2 block.
				switch (picsArray.length) {
				case 1:
					holder.imgs_gv.setNumColumns(1);
					resId = R.layout.faq_gv_item_one;
					holder.imgs_gv
							.setColumnWidth(ScreenUtil.dip2px(context, 100));
					break;
				case 2:
				case 4:
					holder.imgs_gv.setNumColumns(2);
					resId = R.layout.faq_gv_item_two;
					holder.imgs_gv
							.setColumnWidth(ScreenUtil.dip2px(context, 86));
					break;
				default:
					holder.imgs_gv.setNumColumns(3);
					resId = R.layout.faq_gv_item_three;
					holder.imgs_gv
							.setColumnWidth(ScreenUtil.dip2px(context, 70));
					break;
				}
				imageAdapter = new UrlCoverImageAdapter(context, resId,
						picsArray);
				holder.imgs_gv.setAdapter(imageAdapter);
			} else {
				holder.imgs_gv.setVisibility(View.GONE);
			}

			holder.comm_num.setText(model.getReplay_num());
			holder.praise_num.setText(model.getPraise());
			String praiseStatus = model.getPraise_status();
			// "0" means not yet praised, and a click sends the request if the user is logged in.
			// "1" only shows a toast. Any other value, or none, leaves the drawable and click state
			// as inflated.
			if ("0".equals(praiseStatus)) {
				holder.praise_num.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.praise_not), null,
						null, null);
				holder.praise_num.setEnabled(true);
				holder.praise_num.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The login check receives the context cast to Activity, so a non-Activity
						// context would fail here on click.
						if (UserUtil.isUserLogin((Activity) context)) {
							try {
								toPraiseRequest(position, holder, model);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else if ("1".equals(praiseStatus)) {
				holder.praise_num.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.praise_is), null,
						null, null);
				holder.praise_num.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (UserUtil.isUserLogin((Activity) context)) {
							ToastUtil.toastShort(activity, "已赞过");
						}
					}
				});
			}

			// The car logo appears only when the author's certificate carries a vehicle logo;
			// otherwise an empty URL is passed with the same options.
			if (model.getUser_info() != null
					&& model.getUser_info().getSigned_info() != null
					&& model.getUser_info().getSigned_info().getVehicle_logo() != null) {
				String carUrl = model.getUser_info().getSigned_info()
						.getVehicle_logo();
				imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE
						+ carUrl, holder.car_icon, options,
						animateFirstListener);
			} else {
				imageLoader.displayImage("", holder.car_icon, options,
						animateFirstListener);
			}

			String timeStr = model.getAdd_time();
			if (timeStr != null && !timeStr.equals("")) {
				// add_time is parsed as Unix seconds, so a non-numeric value throws
				// NumberFormatException, and it is multiplied by 1000 to compare with the
				// millisecond clock.
				long newsTimestamp = Long.valueOf(timeStr);
				long currentTimestamp = System.currentTimeMillis();
				long difference = currentTimestamp - newsTimestamp * 1000;
				// The buckets are under 30s (just now), under 60s (seconds), under an hour
				// (minutes), under a day (hours), then days, all using integer division. For
				// example, a difference of 5,400,000 ms lands in the hour bucket as 5,400,000 /
				// 3,600,000 = 1 hour.
				if (difference < 30000) {
					holder.time.setText("刚刚");
				} else if (difference < 60000) {
					String secs = String.valueOf(difference / 1000);
					holder.time.setText(secs + "秒前");
				} else if (difference < 60000 * 60) {
					String minutes = String.valueOf(difference / 60000);
					holder.time.setText(minutes + "分钟前");
				} else if (difference < 86400000) {
					String hours = String.valueOf(difference / 3600000);
					holder.time.setText(hours + "小时前");
				} else {
					String days = String.valueOf(difference / 86400000);
					holder.time.setText(days + "天前");
				}
			}
			// Tapping anywhere on the row opens CircleDetail with the post id.
			holder.child_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent it = new Intent(context, CircleDetail.class);
					it.putExtra("post_id", model.getId());
					context.startActivity(it);
				}
			});

		}
		return convertView;
	}

	/**
	 * Sends the praise as a GET with time_stamp, user_id and article_id, signed over those three
	 * values. It returns at once, and the result arrives later in the callback, which is where the
	 * UI changes.
	 */
	public void toPraiseRequest(final int position, final ViewHolder holder,
			final CircleModel model) throws IOException {
		String url = URLManager.postPraiseURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in whole seconds, matching the add_time format used in getView.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", "" + user.getUser().getId());
		// The article id is read again from dataList by position at click time, so the list must
		// not have shrunk or reordered since the row was bound.
		map.put("article_id", dataList.get(position).getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature is computed over the same map the request parameters were built from and
		// then appended as the sign query parameter, so both must use identical keys and values.
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body is ignored, and malformed JSON is only printed, so in both cases the
				// row stays unchanged with no message.
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						handlePraiseResult(info, holder, model);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A network failure is only logged; the user sees no feedback and the praise state
				// is unchanged.
				Log.i(TAG, "onFailure: " + msg);
			}
		});
	}

	private void handlePraiseResult(JSONObject info, ViewHolder holder,
			CircleModel model) throws JSONException {
		// A missing return_status throws JSONException, which the onSuccess catch absorbs. Any
		// value other than 1 shows the failure toast.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			ToastUtil.operateFailed((Activity) context);
		} else {
			if (type == 0) {
				// The host's list is searched by post id rather than by position, so it still
				// finds the post if the list differs from this adapter's.
				for (int i = 0; i < ((QuestionsAndAnswers)activity).circleFrg.dataList.size(); i++) {
					if (((QuestionsAndAnswers)activity).circleFrg.dataList.get(i).getId()
							.equals(model.getId())) {
						if (((QuestionsAndAnswers)activity).circleFrg.dataList.get(i).getPraise() != null
								&& !((QuestionsAndAnswers)activity).circleFrg.dataList.get(i)
										.getPraise().equals("")) {
							// A non-empty praise count is parsed and incremented, so "7" becomes
							// "8"; an empty or null count is left alone, while the status still
							// becomes "1".
							int pnum = Integer
									.valueOf(((QuestionsAndAnswers)activity).circleFrg.dataList
											.get(i).getPraise());
							pnum++;
							((QuestionsAndAnswers)activity).circleFrg.dataList.get(i)
									.setPraise(String.valueOf(pnum));
						}
						((QuestionsAndAnswers)activity).circleFrg.dataList.get(i)
								.setPraise_status("1");
						((QuestionsAndAnswers)activity).circleFrg.mAdapter.setDataChanged(
								((QuestionsAndAnswers)activity).circleFrg.dataList, 0);
						// Stopping at the first match means only one post per id is updated.
						break;
					}
				}

			} else if (type == 1) {
				for (int i = 0; i < ((MyCircle)activity).dataList.size(); i++) {
					if (((MyCircle)activity).dataList.get(i).getId()
							.equals(model.getId())) {
						if (((MyCircle)activity).dataList.get(i).getPraise() != null
								&& !((MyCircle)activity).dataList.get(i).getPraise()
										.equals("")) {
							int pnum = Integer
									.valueOf(((MyCircle)activity).dataList.get(i)
											.getPraise());
							pnum++;
							((MyCircle)activity).dataList.get(i).setPraise(
									String.valueOf(pnum));
						}
						((MyCircle)activity).dataList.get(i).setPraise_status("1");
						((MyCircle)activity).mAdapter.setDataChanged(
								((MyCircle)activity).dataList, 1);
						break;
					}
				}
			}
			// The success toast appears for every type, including values that updated no list.
			ToastUtil.operateSuccess((Activity) context);
		}

	}

	/**
	 * Holds the row's child views; each annotated field is filled from the view id given in its
	 * annotation.
	 */
	class ViewHolder {

		@ViewInject(R.id.child_layout)
		LinearLayout child_layout;

		@ViewInject(R.id.avatar)
		CircleImageView avatar;

		@ViewInject(R.id.gender)
		ImageView gender;

		@ViewInject(R.id.name)
		TextView name;

		@ViewInject(R.id.location)
		TextView location;

		@ViewInject(R.id.identity_v)
		ImageView identity_v;

		@ViewInject(R.id.time)
		TextView time;

		@ViewInject(R.id.car_icon)
		ImageView car_icon;

		@ViewInject(R.id.content)
		EmoticonsTextView content;

		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;

		@ViewInject(R.id.post_cover_rl)
		RelativeLayout post_cover_rl;

		@ViewInject(R.id.praise_num)
		TextView praise_num;

		@ViewInject(R.id.comm_num)
		TextView comm_num;

		public ViewHolder(View view) {
			// The injection must run before getView reads any field, or the fields stay null.
			ViewUtils.inject(this, view);
		}
	}
}
