/*
 * Inflates a row layout once, stores itself as the row's tag, and caches child views by id so
 * repeated binding skips findViewById; CommonAdapter reads mConvertView to return the row.
 */
package com.cybetix.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 一行的控件缓存，随convertView复用
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled row is assumed to come from this class, with the holder as its tag, and from
        // the same layout; layoutId is ignored on reuse.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId)
                : (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id caches null, which reads back as a miss, so the lookup repeats on each
            // call.
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * The view with this id must be a TextView; the same cast rule holds for the image and checked
     * setters below.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
    }

    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChecked(int viewId, boolean checked) {
        ((CompoundButton) getView(viewId)).setChecked(checked);
    }

    public int getPosition() {
        return mPosition;
    }
}
