/*
 * Builds four equal-width text tabs in a horizontal row, tags each with its flag from MyConstants,
 * and on a click recolours the tabs and passes the clicked tab's flag to the registered callback.
 */
package com.cybetix.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetix.common.MyConstants;

/**
 * 主界面底部的四个标签按钮，选中的为红色
 */
public class BottomControlPanel extends LinearLayout implements View.OnClickListener {

    private static final String[] LABELS = {"体温", "历史", "提醒", "我的"};
    private static final int[] FLAGS = {MyConstants.BTN_FLAG_THERMOMETR, MyConstants.BTN_FLAG_HISTORY,
            MyConstants.BTN_FLAG_REMIND, MyConstants.BTN_FLAG_USERCENTER};
    private static final int COLOR_CHECKED = 0xFFE53935;
    private static final int COLOR_NORMAL = 0xFF9E9E9E;

    /**
     * Filled by initBottomPanel; until then every entry is null, so defaultBtnChecked must come
     * after it.
     */
    private TextView[] buttons = new TextView[LABELS.length];
    private BottomPanelCallback callback;

    public interface BottomPanelCallback {
        void onBottomPanelClick(int itemId);
    }

    public BottomControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBottomPanel() {
        for (int i = 0; i < LABELS.length; i++) {
            TextView btn = new TextView(getContext());
            btn.setText(LABELS[i]);
            btn.setTextSize(16);
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(COLOR_NORMAL);
            btn.setTag(FLAGS[i]);
            btn.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(btn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // Each call adds four more views, and the array keeps only the latest four.
            buttons[i] = btn;
        }
    }

    public void setBottomCallback(BottomPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * 默认选中体温标签
     */
    public void defaultBtnChecked() {
        // This also fires the callback, so set the callback first if the first tab's page should
        // show at start.
        onClick(buttons[0]);
    }

    @Override
    public void onClick(View v) {
        for (TextView btn : buttons) {
            btn.setTextColor(btn == v ? COLOR_CHECKED : COLOR_NORMAL);
        }
        if (callback != null) {
            callback.onBottomPanelClick((Integer) v.getTag());
        }
    }
}
