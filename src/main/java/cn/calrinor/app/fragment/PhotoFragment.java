/*
 * Shows one local picture as a page of the device picture browser. The ImageInfo travels in the
 * fragment arguments. A small bitmap is requested from the browser when the view is built, and the
 * full bitmap plus a new zoom attacher when the page becomes visible. Every instance reaches the
 * browser through the static mContent field.
 */
package cn.calrinor.app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.MyDevicePicBrowser;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.Log;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {

    public static final String TAG = "PhotoFragment";

    private ImageInfo imageInfo;
    int mNum;
    /**
     * Static, so all instances share it. The browser sets it before its pages are built, so
     * onCreateView finds it set, and clears it in onDestroy.
     */
    public static MyDevicePicBrowser mContent;
    private ImageView image;
    private BitmapFactory.Options options = new BitmapFactory.Options();

    public PhotoFragment() {
        // Decode options set once per instance: no dithering, purgeable and input-shareable
        // buffers, and 32-bit ARGB pixels.
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * 初始化并创建碎片
     */
    public static PhotoFragment newInstance(ImageInfo imageInfo) {
        PhotoFragment f = new PhotoFragment();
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
        // Without arguments an empty ImageInfo is used; if the arguments lack the key,
        // getSerializable returns null and the visibility branch skips the load.
        imageInfo = getArguments() != null ? (ImageInfo) getArguments().getSerializable("imageInfo") : new ImageInfo();
    }

    /**
     * 第三步：为fragment创建视图（Activity）的时候调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_item_v, null);
        image = (ImageView) view.findViewById(R.id.photo_iv);
        // Depends on mContent being set already, because onActivityCreated runs after this method.
        mContent.loadSmallBitmap(imageInfo, image);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // 加载显示大图
            if (imageInfo != null) {
                // image stays null until onCreateView has run, so a visibility hint that comes
                // before the view exists does not load the full bitmap.
                if (image != null) {
                    // The static attacher is replaced each time a page becomes visible, so the
                    // browser holds only the attacher of the latest visible page.
                    MyDevicePicBrowser.mAttacher = new PhotoViewAttacher(image);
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

        // Keeps the first browser stored and assigns it only while the field is null.
        if (mContent == null) {
            mContent = (MyDevicePicBrowser) getActivity();
        }

        super.onActivityCreated(savedInstanceState);
    }

}
