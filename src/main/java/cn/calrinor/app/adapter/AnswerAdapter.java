/*
 * Binds a list of answers to a question into list rows and decides which action controls each row
 * shows. setDataChanged swaps in a new list and accepted-answer id and refreshes the list. getView
 * fills the author name, verification badge, content, avatar, time and quoted follow-up text. It
 * then picks between the follow-up, accept and best controls from the login state, the current
 * user's id compared with the answer author and asker, the sub_ask and accepted flags, and
 * accept_answer_id. Clicks are forwarded to the hosting AskDetail activity through
 * continueAskEventBegin and acceptBestAnswer.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.AskDetail;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AnswerModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.view.EmoticonsTextView;
import cn.calrinor.app.view.NoScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    private String TAG = getClass().getSimpleName();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context;
    /**
     * Must be an AskDetail: the follow-up and accept click handlers cast it, and any other
     * Activity throws ClassCastException on click.
     */
    private Activity activity;
    /**
     * One options object and one loading listener are shared by every row's avatar load.
     */
    private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
    private UrlCoverImageAdapter imageAdapter;
    private List<AnswerModel> dataList;
    private MobileUser user = MobileUser.getInstance();
    /**
     * "0" is treated as no accepted answer yet; any other value hides every accept button. The
     * value must not be null, since getView calls equals on it.
     */
    private String accept_answer_id = "0";

    public AnswerAdapter(Activity activity, Context context, List<AnswerModel> dataList,
            String accept_answer_id) {
        super();
        this.activity = activity;
        this.context = context;
        this.dataList = dataList;
        this.accept_answer_id = accept_answer_id;
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes to that list show on the
     * next refresh.
     */
    public void setDataChanged(List<AnswerModel> dataList, String accept_answer_id) {
        this.dataList = dataList;
        this.accept_answer_id = accept_answer_id;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike AreaAdapter there is no null check, so dataList must be set before the list asks
        // for a count.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AnswerModel; callers needing the model must index
        // dataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // 每次都重新创建条目视图
        if (true) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ask_answer_child_item_layout,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The car icon is hidden on every row; no branch below shows it.
        viewHolder.car_icon.setVisibility(View.GONE);
        final AnswerModel model = dataList.get(position);

        if (model != null) {
            //用户名
            viewHolder.name.setText("" + model.getUser().getUser_name());

            //是否认证
            String isCertificate = model.getUser().getUser_diff();
            // The badge shows only for user_diff "1"; user_type "1" then picks the identity_v
            // drawable and any other type picks blue_v.
            if (model.getUser() != null && model.getUser().getUser_diff() != null) {
                if (isCertificate.equals("1")) {
                    viewHolder.identity_v.setVisibility(View.VISIBLE);
                    if (model.getUser().getUser_type() != null && model.getUser().getUser_type().equals("1")) {
                        viewHolder.identity_v.setImageResource(R.drawable.identity_v);
                    } else {
                        viewHolder.identity_v.setImageResource(R.drawable.blue_v);
                    }
                } else {
                    viewHolder.identity_v.setVisibility(View.GONE);
                }
            } else {
                viewHolder.identity_v.setVisibility(View.GONE);
            }

            String contentStr = model.getContent();
            // Null or empty content hides the content view instead of leaving an empty line.
            if (contentStr != null && !contentStr.equals("")) {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(contentStr);
            } else {
                viewHolder.content.setVisibility(View.GONE);
            }

            //头像
            if ("1".equals(model.getUser().getUser_type())) {
                //汽车图标顯示
                String carAvaUrl = model.getUser().getAvatar();
                // For user_type "1" the avatar path comes from getAvatar, otherwise from
                // getPersonal_photo. Either path is appended to URL_IMAGE_BASE, and a null path is
                // passed as an empty URI instead.
                if (carAvaUrl != null) {
                    imageLoader.displayImage(URLManager.URL_IMAGE_BASE + carAvaUrl,
                            viewHolder.avatar, avatarOptions, animateFirstListener);
                } else {
                    imageLoader.displayImage("", viewHolder.avatar, avatarOptions, animateFirstListener);
                }

            } else {
                //头像顯示
                String avaUrl = model.getUser().getPersonal_photo();
                if (avaUrl != null) {
                    Log.i(TAG, URLManager.URL_IMAGE_BASE + avaUrl);
                    imageLoader.displayImage(URLManager.URL_IMAGE_BASE + avaUrl, viewHolder.avatar,
                            avatarOptions, animateFirstListener);
                } else {
                    imageLoader.displayImage("", viewHolder.avatar, avatarOptions, animateFirstListener);
                }
            }

            //时间
            String timeStr = model.getAnswer_time();
            // The answer time must be a numeric string, because Long.valueOf throws
            // NumberFormatException on anything else.
            if (timeStr != null && !timeStr.equals("")) {
                viewHolder.time.setVisibility(View.VISIBLE);
                String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
                viewHolder.time.setText(showTime);
            } else {
                viewHolder.time.setVisibility(View.GONE);
            }

            // sub_ask "1" marks a follow-up row, which quotes the related user and answer after
            // the 追问 prefix. getSub_ask must not return null here or below.
            if (model.getSub_ask().equals("1")) {
                viewHolder.continue_ask_content_layout.setVisibility(View.VISIBLE);
                viewHolder.continue_ask_content.setText("追问 " + model.getRelate_user() + "："
                        + model.getRelate_answer());
            } else {
                viewHolder.continue_ask_content_layout.setVisibility(View.GONE);
            }

            //追问
            if (UserUtil.isUserLogin()) {
                // The author check comes first, so an asker viewing their own answer gets no
                // follow-up button. Only a logged-in asker viewing someone else's answer sees it.
                if (user.getUser().getId().equals(model.getUser_id())) {
                    viewHolder.continue_ask.setVisibility(View.GONE);
                    viewHolder.continue_ask.setEnabled(false);
                } else if (user.getUser().getId().equals(model.getAsk_user_id())) {
                    viewHolder.continue_ask.setVisibility(View.VISIBLE);
                    viewHolder.continue_ask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AskDetail) activity).continueAskEventBegin(model);
                        }
                    });
                } else {
                    viewHolder.continue_ask.setVisibility(View.GONE);
                    viewHolder.continue_ask.setEnabled(false);
                }
            } else {
                viewHolder.continue_ask.setVisibility(View.GONE);
                viewHolder.continue_ask.setEnabled(false);
            }

            //采纳最佳回答
            if (UserUtil.isUserLogin()) {
                // Follow-up rows never show accept or best, whoever is viewing.
                if (model.getSub_ask().equals("1")) {
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.best.setVisibility(View.GONE);
                } else {//显示采纳
                    // Accept shows only when this answer has accepted "0", accept_answer_id is "0"
                    // and the viewer asked the question. Any accepted value other than "0" shows
                    // the best badge.
                    if (model.getAccepted().equals("0")) {
                        if (accept_answer_id.equals("0")) {
                            if (user.getUser().getId().equals(model.getAsk_user_id())) {
                                viewHolder.accept.setVisibility(View.VISIBLE);
                                viewHolder.best.setVisibility(View.GONE);
                                // This click handler, like the follow-up one, captures the final
                                // model, so the callback receives this row's answer. An
                                // IOException from acceptBestAnswer is only printed.
                                viewHolder.accept.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ((AskDetail) activity).acceptBestAnswer(model);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                viewHolder.accept.setVisibility(View.GONE);
                                viewHolder.best.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.accept.setVisibility(View.GONE);
                            viewHolder.best.setVisibility(View.GONE);
                        }
                    } else {//是最佳了
                        viewHolder.accept.setVisibility(View.GONE);
                        viewHolder.best.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Logged-out viewers never see accept. They see best only when both accept_answer_id
                // and accepted differ from "0".
                if (model.getSub_ask().equals("1")) {
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.best.setVisibility(View.GONE);
                } else {
                    if (accept_answer_id.equals("0")) {
                        viewHolder.accept.setVisibility(View.GONE);
                        viewHolder.best.setVisibility(View.GONE);
                    } else {
                        if (model.getAccepted().equals("0")) {
                            viewHolder.accept.setVisibility(View.GONE);
                            viewHolder.best.setVisibility(View.GONE);
                        } else {//显示最佳
                            viewHolder.accept.setVisibility(View.GONE);
                            viewHolder.best.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

        }
        return convertView;
    }

    /**
     * Injects its fields from ids inside the given row view, so it must be built from a view
     * inflated from the answer item layout.
     */
    class ViewHolder {
        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.avatar)
        CircleImageView avatar;
        @ViewInject(R.id.identity_v)
        ImageView identity_v;
        @ViewInject(R.id.car_icon)
        ImageView car_icon;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.location)
        TextView location;
        @ViewInject(R.id.content)
        EmoticonsTextView content;
        @ViewInject(R.id.continue_ask_content)
        EmoticonsTextView continue_ask_content;
        @ViewInject(R.id.imgs_gv)
        NoScrollGridView imgs_gv;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.accept)
        TextView accept;
        @ViewInject(R.id.best)
        TextView best;
        @ViewInject(R.id.post_cover_rl)
        RelativeLayout post_cover_rl;
        @ViewInject(R.id.child_layout)
        LinearLayout child_layout;
        @ViewInject(R.id.continue_ask_content_layout)
        LinearLayout continue_ask_content_layout;
        @ViewInject(R.id.continue_ask)
        TextView continue_ask;
    }

}
