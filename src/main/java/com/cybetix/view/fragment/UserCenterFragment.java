/*
 * Builds the user-centre tab, which shows the logged-in user's name from UserConfig and sends four
 * rows to other screens. Only the nickname row is started for a result, and `onActivityResult`
 * puts the returned name into the same `TextView`. `onResume` records this tab as
 * `MainNewActivity`'s current one through its static `currFragTag`.
 */
package com.cybetix.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetix.common.UserConfig;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.ChangeUserNameActivity;
import com.cybetix.view.activity.FollowActivity;
import com.cybetix.view.activity.HelpActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.activity.SettingActivity;

/**
 * 个人中心：显示昵称，进入修改昵称、设置、帮助、关注我们
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Ties the `startActivityForResult` call in `onClick` to the check in `onActivityResult`; the
     * other rows start activities without a request code.
     */
    private static final int REQUEST_NICKNAME = 1;
    /**
     * Kept as a field because `onActivityResult` writes to it long after `onCreateView` has
     * returned.
     */
    private TextView textName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        textName = (TextView) rootView.findViewById(R.id.textName);
        // The name is read only once, when the view is built, so a nickname change shows up
        // through `onActivityResult` or when the view is built again.
        textName.setText(UserConfig.getLoginUserName(getActivity()));
        rootView.findViewById(R.id.rowNickname).setOnClickListener(this);
        rootView.findViewById(R.id.rowSetting).setOnClickListener(this);
        rootView.findViewById(R.id.rowHelp).setOnClickListener(this);
        rootView.findViewById(R.id.rowFollow).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // like the other tabs: MainNewActivity.onStop clears currFragTag, the shown tab sets it again
        MainNewActivity.currFragTag = getString(R.string.user_center);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; a click from any other view falls to `default` and does
        // nothing.
        switch (v.getId()) {
            case R.id.rowNickname:
                startActivityForResult(new Intent(getActivity(), ChangeUserNameActivity.class), REQUEST_NICKNAME);
                break;
            case R.id.rowSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rowHelp:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.rowFollow:
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and `ChangeUserNameActivity.RESULTCODE` must match, so a cancelled
        // or different result leaves the shown name as it was.
        if (requestCode == REQUEST_NICKNAME && resultCode == ChangeUserNameActivity.RESULTCODE) {
            textName.setText(data.getStringExtra("NICKNAME"));
        }
    }
}
