package cn.calrinor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that pages: it always holds one LoadingFooter row after the data rows, so the last
 * visible position equals the adapter's count when the list is scrolled to its end.
 */
public class PageListView extends ListView {

    private final LoadingFooter loadingFooter;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingFooter = new LoadingFooter(context);
        addFooterView(loadingFooter, null, false);
    }

    public LoadingFooter.State getState() {
        return loadingFooter.getState();
    }

    public void setState(LoadingFooter.State state) {
        loadingFooter.setState(state);
    }
}
