/*
 * Shows one picture from a URL image model as a page of the URL picture browser. A small bitmap is
 * requested when the view is built, and a new zoom attacher plus the full bitmap when the page
 * becomes visible. Every instance reaches the browser through the static mContent field.
 */
package cn.calrinor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.UrlPicBrowser;
import cn.calrinor.app.model.ImageInfoModel;
import cn.calrinor.app.utils.Log;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PicFragment extends Fragment {
    public static final String TAG = "PicFragment";
    private ImageInfoModel imageInfo;
    int mNum;
    /**
     * Static and shared by all instances. The browser sets it before its pages are built, so
     * onCreateView finds it set, and clears it in onDestroy.
     */
    public static UrlPicBrowser mContent;
    public ImageView image;

    public PicFragment() {
    }

    /**
     * 初始化并创建碎片
     */
    public static PicFragment newInstance(ImageInfoModel imageInfo) {
        PicFragment f = new PicFragment();
        Bundle args = new Bundle();
        args.putSerializable("imageInfo", imageInfo);
        f.setArguments(args);
        return f;
    }

    /**
     * 第二步：创建的时候调用，一般在这里请求数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "----onCreate-----");
        // Without arguments an empty model is used; if the arguments lack the key, imageInfo is
        // null and the visibility branch does nothing.
        imageInfo = getArguments() != null ? (ImageInfoModel) getArguments().getSerializable("imageInfo") : new ImageInfoModel();
    }

    /**
     * 第三步：为fragment创建视图（Activity）的时候调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "----onCreateView-----");
        View view = inflater.inflate(R.layout.photo_item_v, null);
        image = (ImageView) view.findViewById(R.id.photo_iv);
        // Needs mContent already set, since onActivityCreated runs only after the view exists.
        mContent.loadSmallBitmap(imageInfo, image);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // 加载显示大图
            if (imageInfo != null) {
                // A visibility hint that arrives before onCreateView finds image null and skips
                // the full load.
                if (image != null) {
                    // The browser's static attacher always belongs to the most recently shown
                    // page.
                    UrlPicBrowser.mAttacher = new PhotoViewAttacher(image);
                    mContent.loadBitmap(imageInfo, image);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 第四步：当Activity中的onCreate方法执行完后调用
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "ImageInfo:" + imageInfo);
        // Fills the shared reference only while it is still null.
        if (mContent == null) {
            mContent = (UrlPicBrowser) getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }
}
