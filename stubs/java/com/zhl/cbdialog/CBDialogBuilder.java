// Stand-in for the CBDialog library: a dialog builder handing on to android.app.AlertDialog.
package com.zhl.cbdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;

public class CBDialogBuilder {

    /** Window animation that slides the dialog in from the bottom. */
    public static final int DIALOG_ANIM_SLID_BOTTOM = android.R.style.Animation_InputMethod;

    private final Context context;
    private boolean touchOutSideCancelable = true;
    private boolean showConfirm = true;
    private boolean showCancel;
    private String title, message, confirmText = "确定", cancelText = "取消";
    private int animation;
    private int location;
    private onDialogbtnClickListener btnListener;
    private String[] items;
    private onDialogItemClickListener itemListener;
    private int checkedItem;

    public CBDialogBuilder(Context context) {
        this.context = context;
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        touchOutSideCancelable = cancelable;
        return this;
    }

    public CBDialogBuilder showConfirmButton(boolean show) {
        showConfirm = show;
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public CBDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        confirmText = text;
        return this;
    }

    public CBDialogBuilder setCancelButtonText(String text) {
        cancelText = text;
        return this;
    }

    public CBDialogBuilder setDialogAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    /** 10 shows the dialog in the middle of the screen, 11 at the bottom. */
    public CBDialogBuilder setDialoglocation(int location) {
        this.location = location;
        return this;
    }

    /** The buttons of an AlertDialog always close it, so closeOnClick has nothing more to do. */
    public CBDialogBuilder setButtonClickListener(boolean closeOnClick, onDialogbtnClickListener listener) {
        btnListener = listener;
        return this;
    }

    public CBDialogBuilder setItems(String[] items, onDialogItemClickListener listener, int checkedItem) {
        this.items = items;
        itemListener = listener;
        this.checkedItem = checkedItem;
        return this;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (showConfirm) {
            builder.setPositiveButton(confirmText, btnClick(0));
        }
        if (showCancel) {
            builder.setNegativeButton(cancelText, btnClick(1));
        }
        if (items != null) {
            final DialogItemAdapter adapter = new DialogItemAdapter(context, items);
            builder.setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    itemListener.onDialogItemClick(adapter, context, CBDialogBuilder.this, (Dialog) dialog, which);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(touchOutSideCancelable);
        dialog.getWindow().setWindowAnimations(animation);
        dialog.getWindow().setGravity(location == 11 ? Gravity.BOTTOM : Gravity.CENTER);
        return dialog;
    }

    private DialogInterface.OnClickListener btnClick(final int whichBtn) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (btnListener != null) {
                    btnListener.onDialogbtnClick(context, (Dialog) dialog, whichBtn);
                }
            }
        };
    }

    /** whichBtn: 0 confirm, 1 cancel. */
    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int whichBtn);
    }

    public interface onDialogItemClickListener {
        void onDialogItemClick(DialogItemAdapter ItemAdapter, Context context, CBDialogBuilder dialogbuilder, Dialog dialog, int position);
    }

    /** The dialog's list of single-choice items. */
    public static class DialogItemAdapter extends ArrayAdapter<String> {
        public DialogItemAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
        }
    }
}
