/*
 * Lists the signed-in account's leaguers from the server, marks the one currently selected in
 * UserConfig, and lets the user pick, add, edit or delete one. Requests go through LeaguerServer
 * with a StringCallback; each reply is parsed by Gson and re-posted as an EventBus event, which
 * the @Subscribe methods handle on the main thread to refill the shared leaguers list and refresh
 * the adapter. EventBus registration in onCreate has to precede any request, and onStart refetches
 * the list each time the screen becomes visible, so returning from the add or edit screen shows
 * the changes. A connectivity receiver refetches once when the network returns after being lost.
 * The newUser flag from the launching intent hides the back icon and forwards a pick on to
 * MainNewActivity.
 */
package com.cybetix.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.common.util.TimeUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.DeleteLeaguerEvenBus;
import com.cybetix.evenbus.GetLeaguersEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.LeaguerData;
import com.cybetix.model.bean.LeaguerDeleteJsonRequest;
import com.cybetix.model.bean.LeaguerListJsonRequest;
import com.cybetix.model.bean.LeaguerListJsonResult;
import com.cybetix.model.server.LeaguerServer;
import com.cybetix.view.adapter.CommonAdapter;
import com.cybetix.view.adapter.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaguerManageActivity extends BaseActivity {

    /**
     * Intent extra key for a boolean; LoginActivity sets it to true after a registration, or after
     * a login when no leaguer is stored yet.
     */
    public static final String NEWUSER = "NEWUSER";

    private Context context;
    private TextView textTitle;
    private Button btnAdd;
    private ImageView imgLeft, imgRight;
    private ListView list;

    private BaseAdapter adapter;
    /**
     * Backing list of the adapter; it is refilled in place (clear then add) so the adapter keeps
     * rendering the same object.
     */
    private List<LeaguerData> leaguers;
    private ProgressDialog dialog;
    private Gson gson;
    /**
     * Leaguer number of the last long-pressed row; the edit intent, the delete request and the
     * delete result handler all read it, the last one to decide whether the stored selection must
     * be cleared.
     */
    private String delLeaguerNo;

    private NetStateReceiver receiver;
    /**
     * Starts true so a connectivity broadcast while already online causes no reload; only a change
     * from offline back to online triggers one.
     */
    private boolean isConnect = true;
    private boolean newUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent so events posted from the callbacks reach this
        // subscriber; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.activity_leaguer_manage);

        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra(NEWUSER)) {
            newUser = intent.getBooleanExtra(NEWUSER, false);
        }

        // Views must be looked up first because setListener and init dereference them.
        findViewById();
        setListener();
        init();
    }

    private void init() {
        gson = new Gson();
        textTitle.setText(R.string.mybaby);

        receiver = new NetStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);

        leaguers = new ArrayList<LeaguerData>();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));

        // For a new user the top-left icon is hidden, and picking a leaguer is what leads on to
        // MainNewActivity.
        if (newUser) {
            imgLeft.setVisibility(View.GONE);
        } else {
            imgLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        imgRight.setVisibility(View.GONE);

        // Each row shows the nickname, and the check mark only on the row whose leaguer number
        // equals the one stored in UserConfig as the current selection.
        adapter = new CommonAdapter<LeaguerData>(context, leaguers, R.layout.item_leaguer) {

            @Override
            public void convert(ViewHolder helper, LeaguerData item) {
                helper.setText(R.id.itemName, item.getNickname());
                if (UserConfig.getLeaguerNo(getApplicationContext()).equals(item.getLeaguerNo())) {
                    helper.setVisible(R.id.itemCheck, true);
                } else {
                    helper.setVisible(R.id.itemCheck, false);
                }
            }
        };
        list.setAdapter(adapter);
    }

    private void setListener() {
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeaguerActivity.class);
                intent.putExtra(LeaguerActivity.CURTYPE, LeaguerActivity.ADD);
                startActivity(intent);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row stores its nickname and number as the current leaguer, which is
                // what the check mark and other screens read back from UserConfig.
                UserConfig.putLeaguerName(context, leaguers.get(position).getNickname());
                UserConfig.putLeaguerNo(context, leaguers.get(position).getLeaguerNo());
                finish();
                // Only new users are sent on to the main screen; otherwise finishing returns to
                // the previous activity in the task.
                if (newUser) {
                    Intent intent = new Intent(context, MainNewActivity.class);
                    startActivity(intent);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field rather than a local because the dialog callback and the later
                // delete result both need it.
                delLeaguerNo = leaguers.get(position).getLeaguerNo();

                // Copied into finals so the anonymous dialog listener can put them in the edit
                // intent.
                final String Nickname = leaguers.get(position).getNickname();
                final String Birthday = leaguers.get(position).getBirthday();
                final String Sex = leaguers.get(position).getSex();
                final String Height = leaguers.get(position).getHeight();
                final String Weight = leaguers.get(position).getWeight();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final String[] menuItems = new String[] {
                    getString(R.string.edit), getString(R.string.delete)
                };
                builder.setItems(menuItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entry is matched by its label text, not by the index.
                        if (getString(R.string.edit).equals(menuItems[which])) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.putExtra(LeaguerActivity.CURTYPE, LeaguerActivity.EDIT);
                            intent.setClass(context, LeaguerActivity.class);
                            // The birthday sent here is the already reformatted text produced in
                            // onGetLeaguersEvenBus, not the server's raw value.
                            bundle.putString(LeaguerActivity.LEAGUERNO, delLeaguerNo);
                            bundle.putString(LeaguerActivity.NICKNAME, Nickname);
                            bundle.putString(LeaguerActivity.BIRTHDAY, Birthday);
                            bundle.putString(LeaguerActivity.SEX, Sex);
                            bundle.putString(LeaguerActivity.HEIGHT, Height);
                            bundle.putString(LeaguerActivity.WEIGHT, Weight);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (getString(R.string.delete).equals(menuItems[which])) {
                            // Deletion is only attempted while connected; offline it just shows a
                            // toast.
                            if (NetUtils.isConnected(context)) {
                                deleteLeaguerRequest();
                            } else {
                                T.showShort(context, R.string.offline);
                            }
                        }
                    }
                });
                builder.show();

                // Returning true consumes the long press so the item click listener does not also
                // fire and select the row.
                return true;
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        list = (ListView) findViewById(R.id.listLeaguer);
    }

    /**
     * A status of "0" counts as success; any other status shows the server's explain text and
     * leaves the list as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteLeaguerEvenBus(DeleteLeaguerEvenBus deleteLeaguerEvenBus) {
        BaseResult baseResult = deleteLeaguerEvenBus.getBaseResult();
        dialog.dismiss();
        if ("0".equals(baseResult.getStatus())) {
            // 如果删除的LeaguerNo相同，则清除UserConfig
            if (UserConfig.getLeaguerNo(getApplicationContext()).equals(delLeaguerNo)) {
                UserConfig.putLeaguerNo(context, "");
                UserConfig.putLeaguerName(context, "");
            }
            T.showShort(context, R.string.delete_success);
            // The row is not removed locally; the whole list is refetched and the removed leaguer
            // disappears when the reply arrives.
            getLeaguersRequest();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    private void deleteLeaguerRequest() {
        dialog.show();
        // The body is the Gson JSON of a request holding only the leaguer number from the
        // long-pressed row.
        LeaguerDeleteJsonRequest leaguerDeleteJsonRequest = new LeaguerDeleteJsonRequest();
        leaguerDeleteJsonRequest.setLeaguerNo(delLeaguerNo);
        String json = gson.toJson(leaguerDeleteJsonRequest);
        L.v("leaguerDeleteJsonRequest", json);
        // A network failure is handled directly in the callback; a reply is relayed through
        // EventBus so onDeleteLeaguerEvenBus does the UI work on the main thread.
        LeaguerServer.getInstance().deleteLeaguer(json, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("leaguerDeleteJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("leaguerDeleteJsonResult", response);
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
                DeleteLeaguerEvenBus deleteLeaguerEvenBus = new DeleteLeaguerEvenBus();
                deleteLeaguerEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(deleteLeaguerEvenBus);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate and init.
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first display and on every return to this screen, so the list is fetched
        // each time; offline only a toast appears.
        if (NetUtils.isConnected(getApplicationContext())) {
            getLeaguersRequest();
            dialog.show();
        } else {
            T.showShort(context, R.string.offline);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLeaguersEvenBus(GetLeaguersEvenBus getLeaguersEvenBus) {
        dialog.dismiss();
        LeaguerListJsonResult leaguerListJsonResult = getLeaguersEvenBus.getLeaguerListJsonResult();
        // On success the server's rows replace the current ones; a null data list leaves the
        // current rows untouched, while an empty list clears them all.
        if ("0".equals(leaguerListJsonResult.getStatus())) {
            List<LeaguerData> list = leaguerListJsonResult.getDataList();
            if (list != null) {
                leaguers.clear();
                for (LeaguerData leaguerData : list) {
                    // Each birthday is parsed with the pattern yyyy/MM/dd HH:mm:ss and rewritten
                    // as year, month and day with Chinese unit characters, dropping the time part.
                    leaguerData.setBirthday(TimeUtil.dateConvertStr(
                            TimeUtil.strConvertDate(leaguerData.getBirthday(), "yyyy/MM/dd HH:mm:ss"), "yyyy年MM月dd日"));
                    leaguers.add(leaguerData);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            T.showShort(context, leaguerListJsonResult.getExplain());
        }
    }

    /**
     * The list is requested for the member ID stored at login, sent in the request's user-name
     * field.
     */
    private void getLeaguersRequest() {
        dialog.show();
        LeaguerListJsonRequest leaguerListJsonRequest = new LeaguerListJsonRequest();
        leaguerListJsonRequest.setUserName(UserConfig.getMemberID(context));
        String json = gson.toJson(leaguerListJsonRequest);
        L.v("leaguerListJsonRequest", json);
        LeaguerServer.getInstance().getLeaguers(json, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("leaguerListJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("leaguerListJsonResult", response);
                LeaguerListJsonResult leaguerListJsonResult = gson.fromJson(response, LeaguerListJsonResult.class);
                GetLeaguersEvenBus getLeaguersEvenBus = new GetLeaguersEvenBus();
                getLeaguersEvenBus.setLeaguerListJsonResult(leaguerListJsonResult);
                EventBus.getDefault().post(getLeaguersEvenBus);
            }
        });
    }

    /**
     * Treats the device as offline when neither the mobile nor the wifi network reports connected;
     * a reload happens only on the switch back from offline.
     */
    class NetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // a device may lack a mobile or wifi interface, in which case its info is null
            if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
                T.showShort(context, R.string.offline);
                isConnect = false;
            } else {
                // isConnect is set back to true before reloading so repeated online broadcasts do
                // not fire further requests.
                if (!isConnect) {
                    isConnect = true;
                    getLeaguersRequest();
                    dialog.show();
                }
            }
        }

    }

}
