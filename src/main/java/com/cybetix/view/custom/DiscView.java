/*
 * Draws a grey ring with an orange arc swept clockwise from the top by setValue's angle, and
 * centres the temperature text with its unit; changeUnit flips between Celsius and Fahrenheit and
 * converts the value shown.
 */
package com.cybetix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 体温表盘：灰色圆环上画出温度对应的彩色圆弧，中间显示温度和单位
 */
public class DiscView extends View {

    private int mValue;
    /**
     * Starts as "-2", so "--" is drawn until text is set.
     */
    private String mText = "-2";
    private boolean mFahrenheit;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param degrees 圆弧角度 0-360
     */
    public void setValue(int degrees) {
        mValue = degrees;
        invalidate();
    }

    /**
     * @param text 温度值，"-1"、"-2"表示没有读数
     */
    public void setContentValueText(String text) {
        mText = text;
        invalidate();
    }

    /**
     * 切换℃与°F，显示的温度换算成新单位（C × 1.8 + 32，两位小数）
     */
    public void changeUnit() {
        mFahrenheit = !mFahrenheit;
        if (!"-1".equals(mText) && !"-2".equals(mText)) {
            double value = Double.parseDouble(mText);
            // Example: 37.08 becomes 98.74 in Fahrenheit, and (98.74 − 32) / 1.8 = 37.077… formats
            // back to 37.08; the text must parse as a number.
            mText = new DecimalFormat("0.00").format(mFahrenheit ? value * 1.8 + 32 : (value - 32) / 1.8);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = Math.min(cx, cy) / 8;
        // In a 400 by 400 view, cx is 200, the stroke 25 and the radius 175.
        float radius = Math.min(cx, cy) - stroke;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xFFFF8C1A);
        canvas.drawArc(mOval, -90, mValue, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        String value = "-1".equals(mText) || "-2".equals(mText) ? "--" : mText;
        String unit = mFahrenheit ? "°F" : "℃";
        mPaint.setColor(0xFF333333);
        mPaint.setTextSize(radius / 2.5f);
        float valueWidth = mPaint.measureText(value);
        // The baseline is measured at the large size, and the unit reuses it so both sit on one
        // line.
        float baseline = cy - (mPaint.ascent() + mPaint.descent()) / 2;
        mPaint.setTextSize(radius / 5);
        float unitWidth = mPaint.measureText(unit);
        // 数值与单位一起居中
        canvas.drawText(unit, cx + valueWidth / 2, baseline, mPaint);
        mPaint.setTextSize(radius / 2.5f);
        // With centre alignment, the value's right edge and the unit's left edge meet at cx +
        // (valueWidth − unitWidth) / 2.
        canvas.drawText(value, cx - unitWidth / 2, baseline, mPaint);
    }
}
