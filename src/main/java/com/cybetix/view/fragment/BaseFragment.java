/*
 * Serves as the common parent of the app's tab fragments: each lifecycle callback writes an info
 * log line and defers to Fragment, and a static factory turns a tab tag into a new fragment of the
 * matching subclass. Subclasses that override a callback and call super keep the log line.
 */
package com.cybetix.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetix.electronicthermometer.R;

public class BaseFragment extends Fragment {

    /**
     * Private and static, so subclasses that call through to these methods log under this same
     * tag, not their own.
     */
    private static final String TAG = "BaseFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView...");
        // Fragment's default returns null, so a subclass that does not override this shows no
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart...");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume...");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause...");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop...");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView...");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy...");
        super.onDestroy();
    }

    /**
     * Compares tag with the current locale's text of four string resources, so callers must pass
     * that exact text; e.g. the text of R.string.history yields a new HistoryFragment. A tag
     * matching none of them returns null, and each call builds a fresh instance.
     */
    public static BaseFragment newInstance(Context context, String tag) {
        BaseFragment frag = null;
        if (TextUtils.equals(tag, context.getString(R.string.history))) {
            frag = new HistoryFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.thermometer))) {
            frag = new ThermometerFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.remind))) {
            frag = new RemindFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.user_center))) {
            frag = new UserCenterFragment();
        }
        return frag;
    }
}
