/*
 * Base for screens that hide the window title, inject annotated views through xUtils, and keep the
 * shared header's left, center and right views after each layout is set. Subclasses supply view
 * setup, a request, a filter and a JSON response handler.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类  <br/>
 */
public abstract class BaseActivity extends Activity {
    
    /**
     * Set per instance from the runtime class, so each subclass gets its own simple name.
     */
    public String TAG = getClass().getSimpleName();

    public View title_left;
    public View title_center;
    public View title_right;

    /**
     * 去除标题栏并注入控件<br/>
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
        ViewUtils.inject(this);
    };
    @Override
    public void setContentView(int layoutResID) {
    	// The lookups come after the super call so that the new layout is searched. A layout
    	// without these ids leaves the fields null.
    	super.setContentView(layoutResID);
    	 // 页首左按钮
        title_left = findViewById(R.id.title_left);
        // 页首标题TextView_ID
        title_center = findViewById(R.id.title_center);
        // 页首右按钮
        title_right = findViewById(R.id.title_right);
    }
    // 初始化控件
    public abstract void initView();

    // 发送请求:带参不带参需自己加上
    public abstract void dataRequest() throws IOException;

    // 数据过滤: 网络请求成功后过滤所需内容
    public abstract boolean filter();

    // 响应数据处理
    public abstract void parseResponseInfo(JSONObject info)
            throws IOException, JSONException;

}
