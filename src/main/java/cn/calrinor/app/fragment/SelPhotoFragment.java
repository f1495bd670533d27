/*
 * Shows one selectable local picture as a page of the picture-removal screen. The view gets a zoom
 * attacher at creation, stored in the screen's static mAttacher field. The full bitmap is loaded
 * once the activity is created. Tapping the image calls the screen's setMenu. Zoom changes set the
 * static scroll direction of the image pager from where the image's edges sit.
 */
package cn.calrinor.app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.MyPicRemoveActivity;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.view.ImgBrowserViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SelPhotoFragment extends Fragment {

    public static final String TAG = "SelPhotoFragment";

    private ImageInfo imageInfo;
    int mNum;
    public static MyPicRemoveActivity mContent;
    private ImageView image;
    private BitmapFactory.Options options = new BitmapFactory.Options();

    public SelPhotoFragment() {
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * 初始化并创建碎片
     */
    public static SelPhotoFragment newInstance(ImageInfo imageInfo) {
        SelPhotoFragment f = new SelPhotoFragment();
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
        // Without arguments an empty ImageInfo is used; if the key is missing, getSerializable
        // gives null.
        imageInfo = getArguments() != null ? (ImageInfo) getArguments().getSerializable("imageInfo") : new ImageInfo();
    }

    /**
     * 第三步：为fragment创建视图（Activity）的时候调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_item_v, null);
        image = (ImageView) view.findViewById(R.id.photo_iv);
        // Each view creation replaces the static attacher, so the screen holds the one from the
        // most recent onCreateView of any instance.
        MyPicRemoveActivity.mAttacher = new PhotoViewAttacher(image);
        MyPicRemoveActivity.mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        return view;
    }

    /**
     * 第四步：当Activity中的onCreate方法执行完后调用
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "ImageInfo:" +imageInfo);

        if (mContent == null) {
            mContent = (MyPicRemoveActivity) getActivity();
        }

        // Runs after onCreateView, so image is already the inflated view here.
        mContent.loadBitmap(imageInfo, image);

        // Registers on the static attacher, which is the one set by the latest onCreateView of any
        // instance, and not necessarily this page's.
        MyPicRemoveActivity.mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mContent.setMenu();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps the image bounds to the pager's scrollDirection values 2, 1, -1 and 0.
     */
    class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        // 根据图片边缘位置决定ViewPager可以滑动的方向
        @Override
        public void onMatrixChanged(RectF rect) {
            // Example with DISPLAY_WIDTH 1080: bounds 0 to 1080 give 2, bounds 0 to 2000 give 1,
            // bounds -900 to 1080 give -1, and bounds -100 to 2000 give 0.
            if (rect.left >= 0 && rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH) {
                ImgBrowserViewPager.scrollDirection = 2;
            } else if (rect.left >= 0) {
                ImgBrowserViewPager.scrollDirection = 1;
            } else if (rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH ){
                ImgBrowserViewPager.scrollDirection = -1;
            } else {
                ImgBrowserViewPager.scrollDirection = 0;
            }
        }
    }
}
