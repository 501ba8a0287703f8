/*
 * Shows the user's reminders in a list, keeps the local database and the scheduled alarms in step
 * with that list, and opens RemindActivity to edit a tapped row or add a new one. Each onStart
 * loads the list. When online, a server request's parsed result arrives as an event that rebuilds
 * the list and then triggers a rewrite of every stored row and alarm. When offline, an event reads
 * the database rows that are not of type DELETE. The field reminds backs the adapter and is
 * cleared and refilled in place by the event handlers, all of them on the main thread. Ticking a
 * row's checkbox posts an event that is handled on a background thread and saves the new status.
 * The fragment registers with the default EventBus in onCreateView and unregisters in
 * onDestroyView.
 */
package com.cybetix.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.AlarmClockUtil;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Remind;
import com.cybetix.evenbus.CheckRemindOfflineEvenBus;
import com.cybetix.evenbus.GetRemindsEvenBus;
import com.cybetix.evenbus.GetRemindsOfflineEvenBus;
import com.cybetix.evenbus.RefreshRemindsEvenBus;
import com.cybetix.evenbus.ResetRemindsLocalEvenBus;
import com.cybetix.model.bean.RemindData;
import com.cybetix.model.bean.RemindDownJsonRequest;
import com.cybetix.model.bean.RemindDownJsonResult;
import com.cybetix.model.bean.RemindUpdateJsonRequest;
import com.cybetix.model.database.RemindDao;
import com.cybetix.model.server.RemindModelServer;
import com.cybetix.view.activity.LeaguerManageActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.activity.RemindActivity;
import com.cybetix.view.adapter.CommonAdapter;
import com.cybetix.view.adapter.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @类描述 提醒Fragment
 */

public class RemindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view recreation: onCreateView reuses it when set, so findViewById, setListener
     * and init run once per fragment instance.
     */
    private View rootView;
    private LinearLayout layRemind;
    private ListView listRemind;

    /**
     * Handed to the adapter at construction, so it is only cleared and refilled, never replaced;
     * the item-click listener indexes it by the clicked position.
     */
    private List<Remind> reminds;
    private BaseAdapter adapter;
    private ProgressDialog dialog;
    /**
     * Created in init, so every event handler depends on onCreateView having run first.
     */
    private RemindDao remindDao;

    public RemindFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on both branches, pairing with the unregister in onDestroyView, since a reused view
        // still follows an onDestroyView.
        EventBus.getDefault().register(this);
        if (rootView != null) {
            // A view kept from an earlier onCreateView can still sit in the old container, and
            // returning a view that already has a parent makes the new container's addView throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_remind, container, false);
            // Views must be looked up before init, because setAdapter inside init uses listRemind.
            findViewById(rootView);
            setListener();
            init();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {
        layRemind.setOnClickListener(this);
    }

    private void findViewById(View rootView) {
        layRemind = (LinearLayout) rootView.findViewById(R.id.layAdd);
        listRemind = (ListView) rootView.findViewById(R.id.listRemind);
    }

    private void init() {

        remindDao = new RemindDao(getActivity().getApplicationContext());

        reminds = new ArrayList<>();

        dialog = new ProgressDialog(getActivity());

        dialog.setMessage(getString(R.string.dialog_loading));
        setAdapter();
    }

    /**
     * Online, the list comes from the server; offline, the posted event loads it from the local
     * database on the main thread.
     */
    private void bindData() {
        // Chooses the source from connectivity at the moment onStart runs.
        if (NetUtils.isConnected(getActivity().getApplicationContext())) {
            getRemindsRequest();
        } else {
            GetRemindsOfflineEvenBus getRemindsOfflineEvenBus = new GetRemindsOfflineEvenBus();
            EventBus.getDefault().post(getRemindsOfflineEvenBus);
        }
    }

    private void setAdapter() {
        adapter = new CommonAdapter<Remind>(
                getActivity().getApplicationContext(), reminds, R.layout.item_remind) {
            @Override
            public void convert(ViewHolder helper, Remind item) {
                // Any way other than the two matched strings keeps this drug-time label and sets
                // no icon.
                String str = getString(R.string.eat_drug_time);
                if ("fuyao".equals(item.getRemindWay())) {
                    helper.setImageResource(R.id.imgIcon, R.drawable.yao_grey);
                    str = getString(R.string.eat_drug_time);
                } else if ("celiang".equals(item.getRemindWay())) {
                    helper.setImageResource(R.id.imgIcon, R.drawable.thermometer);
                    str = getString(R.string.test_temperature);
                }
                // For example, time "08:30" with way "celiang" shows "08:30-" followed by the
                // test_temperature string.
                helper.setText(R.id.textContent, (item.getRemindTime() + "-" + str));
                // Status is stored as text; parseBoolean ticks the box only for "true" in any
                // case, and null or any other text leaves it unticked.
                helper.setChecked(R.id.chkStatus, Boolean.parseBoolean(item.getStatus()));
                // A new listener is set on every bind, so a recycled row acts on the item it now
                // shows, not on the one it showed before.
                helper.getView(R.id.chkStatus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writing the status into the shared list item first keeps the list in
                        // step with the checkbox without a refresh; the event handler then saves
                        // it.
                        item.setStatus(String.valueOf(((CheckBox) v).isChecked()));
                        CheckRemindOfflineEvenBus checkRemindOfflineEvenBus = new CheckRemindOfflineEvenBus();
                        checkRemindOfflineEvenBus.setCurRemind(item);
                        EventBus.getDefault().post(checkRemindOfflineEvenBus);
                    }
                });
            }
        };

        listRemind.setAdapter(adapter);

        // The row's fields go to RemindActivity as extras together with the edit type.
        listRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), RemindActivity.class);
                intent.putExtra(RemindActivity.type, RemindActivity.typeEdit);
                intent.putExtra(RemindActivity.REMIND_ID, reminds.get(position).getId());
                intent.putExtra(RemindActivity.REMIND_GUID, reminds.get(position).getRemindGUID());
                intent.putExtra(RemindActivity.REMIND_TIME, reminds.get(position).getRemindTime());
                intent.putExtra(RemindActivity.REMIND_WAY, reminds.get(position).getRemindWay());
                intent.putExtra(RemindActivity.REPEAT, reminds.get(position).getRepeat());
                intent.putExtra(RemindActivity.EXPLAIN, reminds.get(position).getExplain());
                intent.putExtra(RemindActivity.STATUS, reminds.get(position).getStatus());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAdd:
                // Adding is allowed only when UserConfig holds a non-empty leaguer number;
                // otherwise LeaguerManageActivity is opened with a hint instead.
                if (!UserConfig.getLeaguerNo(getActivity().getApplicationContext()).isEmpty()) {
                    Intent intent = new Intent(getActivity(), RemindActivity.class);
                    intent.putExtra(RemindActivity.type, RemindActivity.typeAdd);
                    startActivity(intent);
                } else {
                    showLeaguerManage();
                }
                break;
        }
    }

    private void showLeaguerManage() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), LeaguerManageActivity.class);
        getActivity().startActivity(intent);
        T.showShort(getActivity().getApplicationContext(), R.string.add_leaguer_tip);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start makes changes saved in RemindActivity appear when the user
        // returns.
        bindData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainNewActivity.currFragTag = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // currFragTag names this fragment while it is resumed and is cleared to null in onDestroy.
        MainNewActivity.currFragTag = getString(R.string.remind);
    }

    //region 清空本地数据库提醒信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetRemindsLocalEvenBus(ResetRemindsLocalEvenBus resetRemindsLocalEvenBus) {
        // Runs on the main thread, so the list cannot change meanwhile. All rows and alarms are
        // removed before the server list is written back, so reminds deleted on the server
        // disappear locally too.
        remindDao.deleteAll();
        // Alarms are wiped as well as rows, so an alarm whose remind no longer exists on the
        // server cannot remain.
        AlarmClockUtil.deleteAllAlarms(getActivity().getApplicationContext());
        for (Remind remind : reminds) {
            remindDao.createOrUpdateObject(remind);
            addAlarm(getActivity().getApplicationContext(), remind);
        }
    }

    private void addAlarm(Context context, Remind remind) {
        String remindWay = remind.getRemindWay();
        String explain = remind.getExplain();
        String remindTime = remind.getRemindTime();
        int id = remind.getId();

        // remindTime must hold an hour and a minute around a colon, for example "07:05" gives hour
        // 7 and minute 5. A value without a colon throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        int hour = Integer.parseInt(remindTime.split(":")[0]);
        int minute = Integer.parseInt(remindTime.split(":")[1]);

        // A remind that does not repeat rings once.
        boolean once = !Boolean.parseBoolean(remind.getRepeat());

        // Only enabled reminds get an alarm; disabled ones stay stored without one.
        if ("true".equalsIgnoreCase(remind.getStatus())) {
            AlarmClockUtil.addClock(context, remindWay, explain, id, hour, minute, once);
        }
    }
    //endregion

    //region 刷新提醒列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRemindsEvenBus(RefreshRemindsEvenBus refreshRemindsEvenBus) {
        // Runs on the main thread because the adapter may only be notified there; the offline
        // handler posts this event instead of notifying directly.
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region 获取本地提醒信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRemindsOfflineEvenBus(GetRemindsOfflineEvenBus getRemindsOfflineEvenBus) {
        // Rebuilds the list and every alarm from the database.
        List<Remind> list = remindDao.getAllObject();
        // A null result leaves both the list and the alarms as they were.
        if (list != null) {
            reminds.clear();
            AlarmClockUtil.deleteAllAlarms(getActivity().getApplicationContext());
            for (Remind remind : list) {
                // Rows of type MyConstants.DELETE are left out of the list and get no alarm, but
                // they stay in the database.
                if (remind.getType() != MyConstants.DELETE) {
                    reminds.add(remind);
                    addAlarm(getActivity().getApplicationContext(), remind);
                }
            }
            RefreshRemindsEvenBus refreshRemindsEvenBus = new RefreshRemindsEvenBus();
            EventBus.getDefault().post(refreshRemindsEvenBus);
        }
    }
    //endregion

    //region 获取网络请求提醒信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRemindsEvenBus(GetRemindsEvenBus getRemindsEvenBus) {
        RemindDownJsonResult remindDownJsonResult = getRemindsEvenBus.getRemindDownJsonResult();
        // Only status "0" is taken as success; any other status shows the result's explain text
        // and leaves the list untouched.
        if ("0".equals(remindDownJsonResult.getStatus())) {
            List<RemindData> list = remindDownJsonResult.getDataList();
            if (list != null) {
                // A null data list leaves the list and alarms as they were.
                AlarmClockUtil.deleteAllAlarms(getActivity().getApplicationContext());
                reminds.clear();
                for (RemindData remindData : list) {
                    // Only six fields are copied from each server row; id and type are not set
                    // here.
                    Remind remind = new Remind();
                    remind.setRemindTime(remindData.getRemindTime());
                    remind.setRemindGUID(remindData.getRemindGUID());
                    remind.setExplain(remindData.getExplain());
                    remind.setRemindWay(remindData.getRemindWay());
                    remind.setRepeat(remindData.getRepeat());
                    remind.setStatus(remindData.getStatus());
                    reminds.add(remind);
                }
                ResetRemindsLocalEvenBus resetRemindsLocalEvenBus = new ResetRemindsLocalEvenBus();
                // EventBus delivers a MAIN-mode event straight away when it is posted from the
                // main thread, so the database and alarms are rewritten before the adapter
                // refreshes.
                EventBus.getDefault().post(resetRemindsLocalEvenBus);
                adapter.notifyDataSetChanged();
            }
        } else {
            T.showShort(getActivity().getApplicationContext(), remindDownJsonResult.getExplain());
        }
    }
    //endregion

    //region 发送网络请求获取提醒信息
    private void getRemindsRequest() {
        // The list is emptied before the request so stale rows are not shown; if the request fails
        // it stays empty and the failure is shown.
        reminds.clear();
        adapter.notifyDataSetChanged();
        RemindDownJsonRequest remindDownJsonRequest = new RemindDownJsonRequest();
        // The request's user name is filled with the member ID.
        remindDownJsonRequest.setUserName(UserConfig.getMemberID(getActivity().getApplicationContext()));
        String json = new Gson().toJson(remindDownJsonRequest);
        L.v("remindDownJsonRequest", json);

        RemindModelServer.getInstance().getReminds(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindDownJsonResult", e.toString());
                // rootView supplies the context here instead of getActivity().
                T.showShort(rootView.getContext(), R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindDownJsonResult", response);
                // The parsed result is handed over as an event, so the list is rebuilt in the
                // MAIN-mode handler whatever thread this callback runs on.
                RemindDownJsonResult remindDownJsonResult = new Gson().fromJson(response, RemindDownJsonResult.class);
                GetRemindsEvenBus getRemindsEvenBus = new GetRemindsEvenBus();
                getRemindsEvenBus.setRemindDownJsonResult(remindDownJsonResult);
                EventBus.getDefault().post(getRemindsEvenBus);
            }
        });
    }
    //endregion

    //region 修改当前提醒信息
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCheckRemindOfflineEvenBus(CheckRemindOfflineEvenBus checkRemindOfflineEvenBus) {
        // Sends the new status to the server online, or marks it pending offline (a row still
        // waiting to be added stays an add); then saves the remind and updates the stored on/off
        // state of its alarm by id.
        Remind curRemind = checkRemindOfflineEvenBus.getCurRemind();
        // Online, the server gets the change now and the type is left unchanged; offline, the type
        // records that the row still has to be sent.
        if (NetUtils.isConnected(getActivity().getApplicationContext())) {
            updateRemindRequest(curRemind);
        } else if (curRemind.getType() != MyConstants.ADD) {
            curRemind.setType(MyConstants.UPDATE);
        }
        // The row is saved in both cases, so the new status survives a reload from the database.
        remindDao.createOrUpdateObject(curRemind);
        // saveAlarmData takes the remind's id, a context and whether it is enabled.
        AlarmClockUtil.saveAlarmData(curRemind.getId(), getActivity().getApplicationContext(), Boolean.parseBoolean(curRemind.getStatus()));
    }

    /**
     * Copies the remind's fields into the request; the user email is filled from the login user
     * id, and the reply is only logged.
     */
    private void updateRemindRequest(Remind remind) {
        RemindUpdateJsonRequest remindUpdateJsonRequest = new RemindUpdateJsonRequest();
        remindUpdateJsonRequest.setRemindGUID(remind.getRemindGUID());
        remindUpdateJsonRequest.setRemindWay(remind.getRemindWay());
        remindUpdateJsonRequest.setRemindTime(remind.getRemindTime());
        remindUpdateJsonRequest.setRepeat(remind.getRepeat());
        remindUpdateJsonRequest.setExplain(remind.getExplain());
        remindUpdateJsonRequest.setStatus(remind.getStatus());
        remindUpdateJsonRequest.setUserEmail(UserConfig.getLoginUserId(getActivity().getApplicationContext()));
        String json = new Gson().toJson(remindUpdateJsonRequest);
        L.v("remindUpdateJsonRequest", json);
        RemindModelServer.getInstance().updateRemind(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindUpdateJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindUpdateJsonResult", response);
            }
        });
    }
    //endregion
}
