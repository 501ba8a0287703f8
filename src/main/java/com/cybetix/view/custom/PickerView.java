/*
 * Shows a vertical list of strings with the current item centred and its neighbours drawn smaller
 * and fainter the farther they sit from the middle. A drag shifts the list with the finger and
 * steps the current index each half item; release snaps back and calls the listener only when the
 * index changed.
 */
package com.cybetix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项大字居中，上下相邻项字小且淡；上下拖动切换，抬手时回调选中值
 */
public class PickerView extends View {

    /** 中间项上下各显示的项数 */
    private static final int SHOW_COUNT = 2;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrent;
    /**
     * Offset of the whole list from its rest position during a drag, kept within half an item
     * either way.
     */
    private float mMoveLen;
    private float mLastY;
    /**
     * Index at touch-down, compared at release to decide whether to report a selection.
     */
    private int mDownIndex;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        // The list is kept by reference, and selection restarts at the first item without calling
        // the listener.
        mDataList = data;
        mCurrent = 0;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(String text) {
        int index = mDataList.indexOf(text);
        if (index >= 0) {
            mCurrent = index;
            invalidate();
        }
    }

    private float itemHeight() {
        // SHOW_COUNT items on each side plus the centre share the height: a 500-pixel view gives
        // 100-pixel items.
        return getHeight() / (SHOW_COUNT * 2 + 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        for (int i = mCurrent - SHOW_COUNT - 1; i <= mCurrent + SHOW_COUNT + 1; i++) {
            if (i < 0 || i >= mDataList.size()) {
                continue;
            }
            float offset = (i - mCurrent) * itemHeight + mMoveLen;
            // 离中间越远，字越小越淡
            float scale = Math.max(0, 1 - Math.abs(offset) / (itemHeight * (SHOW_COUNT + 1)));
            // With 100-pixel items, offset 0 gives scale 1, size 80 and alpha 255; offset 100
            // gives scale 2/3, size about 68 and alpha 190; offset 300 gives scale 0, size 45 and
            // alpha 60.
            mPaint.setTextSize(itemHeight * (0.45f + 0.35f * scale));
            mPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = getHeight() / 2f + offset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                mDownIndex = mCurrent;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // 向下拖动显示上一项，向上拖动显示下一项
                while (mMoveLen > itemHeight / 2 && mCurrent > 0) {
                    mCurrent--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrent < mDataList.size() - 1) {
                    mCurrent++;
                    mMoveLen += itemHeight;
                }
                // Example with 100-pixel items: a 130-pixel drag down from index 5 steps to 4 and
                // leaves 30; at either end of the list the offset stops at 50, half an item.
                mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the offset snaps the current item back to the centre.
                mMoveLen = 0;
                invalidate();
                if (mCurrent != mDownIndex && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrent));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
