/* Stand-in for the Alibaba IM SDK's chat screen (a chat service, not rebuilt here): a plain page that names the peer. */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChattingActivity extends Activity {

    public static final String EXTRA_PEER = "peer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("聊天：" + getIntent().getStringExtra(EXTRA_PEER));
        setContentView(text);
    }
}
