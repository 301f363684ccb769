/*
 * Builds one Button per TARGETS row into a horizontal LinearLayout in the constructor. Each
 * button's click reports that row's event name, with null as the second argument. The callback is
 * read at click time, so setCallback may come after construction, and taps before it do nothing.
 */
package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.ShareActionListener;

/**
 * A row of share buttons, one per app. A tap reports the app's event name to the callback.
 */
public class ShareScrollView extends HorizontalScrollView {

    /** Each target's event name and the word on its button. */
    private static final String[][] TARGETS = {
            {"SHARE_FB", "Facebook"}, {"SHARE_FB_MESSAGE", "Messenger"}, {"SHARE_INSTAGRAM", "Instagram"},
            {"SHARE_TWITTER", "Twitter"}, {"SHARE_LINE", "LINE"}, {"SHARE_SINA", "Weibo"}, {"SHARE_QQ", "QQ"},
            {"SHARE_WECHAT", "WeChat"}, {"SHARE_TIMELINE", "Moments"}, {"SHARE_TUMBLR", "Tumblr"},
            {"SHARE_TALK", "KakaoTalk"}};
    private ShareActionListener callback;

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        // target is final, so each click listener captures its own row. The buttons appear in the
        // order of TARGETS.
        for (final String[] target : TARGETS) {
            Button button = new Button(context);
            button.setText(target[1]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShareAction(target[0], null);
                    }
                }
            });
            row.addView(button);
        }
        addView(row);
    }

    public void setCallback(ShareActionListener callback) {
        this.callback = callback;
    }
}
