/*
 * Builds the settings screen: three lists of fixed entries that open other activities, a grid
 * dialog of share targets, a logout button, and a version check. The lists and the grid are filled
 * in init, and each click handler picks its action by row position, so the order of the string
 * lists must match the switch cases. The version check has two steps. getVersion sends a JSON
 * request and, on a response, posts the parsed result on EventBus; onGetVersionEvenBus receives it
 * and may open the update prompt from showDialog.
 */
package com.cybetix.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.bluetooth.BlueToothService;
import com.cybetix.common.MyConstants;
import com.cybetix.common.ShareUtil;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.AppUtils;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.GetVersionEvenBus;
import com.cybetix.model.bean.GetVersionJsonRequest;
import com.cybetix.model.bean.GetVersionJsonResult;
import com.cybetix.model.server.VersionServer;
import com.cybetix.service.UpdataService;
import com.cybetix.view.adapter.CommonAdapter;
import com.cybetix.view.adapter.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

	private GridView menuGrid;
	private View menuView;
	private AlertDialog menuDialog;
	/**
	 * Icons for the share grid, picked by row position in the grid adapter; it must hold at least
	 * as many entries as items, which has four.
	 */
	private int[] menu_image_array = { R.drawable.share_friend,
			R.drawable.share_weixin, R.drawable.share_qq,
			R.drawable.share_weibo };
	private List<String> items;
	private Context context;
	private TextView textTitle;
	private ImageView imgLeft;
	private ImageView imgRight;
	private ListView list1, list2,list3;
	private List<String> items1, items2,items3;
	private Button btnLogout;
	private boolean isNew;
	private Gson gson;
	/**
	 * Filled from the last successful version response and read by showDialog and its update
	 * button.
	 */
	private String name, version, explain, url;
	/**
	 * Progress dialog shown while a version request is in flight; it is dismissed on error or when
	 * the result event arrives.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so version results are only delivered
		// while this screen exists.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_setting);
		context = this;
		// Views must be looked up before setListener and init, which both dereference them.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		list1 = (ListView) findViewById(R.id.list1);
		list2 = (ListView) findViewById(R.id.list2);
		list3 = (ListView) findViewById(R.id.list3);
		btnLogout = (Button) findViewById(R.id.btnLogout);
	}

	private void setListener() {
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The Bluetooth link is closed only when a connection exists or is being made.
					if (MyConstants.LITEBLUETOOTH != null
							&& MyConstants.LITEBLUETOOTH.isConnectingOrConnected()) {
						MyConstants.LITEBLUETOOTH.closeBluetoothGatt();
					}

					// 退出应用
					MyApplication application = MyApplication.getInstance();
					application.AppExit();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					Intent intent2 = new Intent(context, BlueToothService.class);
					stopService(intent2);
				} catch (Exception e) {
					Log.v("logout", e.toString());
				}
				// These calls run outside the try, so the stored login id, name, password, number
				// and check flag are cleared even when a step above throws.
				UserConfig.putLoginUserId(context, "");
				UserConfig.putLeaguerName(context, "");
				UserConfig.putPassword(context, "");
				UserConfig.putLeaguerNo(context, "");
				UserConfig.putCheck(context, false);
			}
		});

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions follow the order of items1 built in init: alarm, feedback, version
				// update.
				switch (position) {
				case 0:
					intent.setClass(context, AlarmSettingActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(context, FeedBackActivity.class);
					startActivity(intent);
					break;
				case 2:
					getVersion();
					break;
				default:
					break;
				}

			}
		});

		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow items2: statement, about, share; the share row shows the grid
				// dialog created in init.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(context, StateMentActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(context, AboutActivity.class);
					startActivity(intent2);
					break;
				case 2:
					menuDialog.show();
					break;
				default:
					break;
				}

			}
		});

		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// items3 has a single row, so only position 0 does anything.
				switch (position) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(context, ChangePasswordActivity.class);
						startActivity(intent);
						break;
					default:
						break;
				}

			}
		});

	}

	private void init() {

		items = new ArrayList<String>();
		items.add(getString(R.string.wechat));
		items.add(getString(R.string.cicle));
		items.add(getString(R.string.qq));
		items.add(getString(R.string.sina));

		// The share dialog is built once here and reused on each show.
		menuView = View.inflate(context, R.layout.gridview_menu, null);
		menuDialog = new AlertDialog.Builder(context).create();
		menuDialog.setView(menuView, 0, 0, 0, 0);
		menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				// Returning false leaves the key event unconsumed, so other key handling still
				// applies after the menu key dismisses the dialog.
				return false;
			}
		});
		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		menuGrid.setAdapter(new CommonAdapter<String>(context, items,
				R.layout.item_menu) {
			@Override
			public void convert(ViewHolder helper, String item) {
				// The icon is chosen by row position, so row 2 of items shows menu_image_array[2].
				helper.setImageResource(R.id.item_image,
						menu_image_array[helper.getPosition()]);
				helper.setText(R.id.item_text, item);
			}
		});
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow items: 0 and 1 both call share2weixin, with 0 or 1 as the
				// argument, 2 calls share2QQ and 3 calls sendMessage.
				switch (position) {
				case 0:
					ShareUtil.getInstance(context).share2weixin(0);
					break;
				case 1:
					ShareUtil.getInstance(context).share2weixin(1);
					break;
				case 2:
					ShareUtil.getInstance(context).share2QQ();
					break;
				case 3:
					ShareUtil.getInstance(context).sendMessage(true, true,
							true, false, false, false);
					break;
				}
			}
		});
		imgRight.setVisibility(View.GONE);
		textTitle.setText(R.string.set);
		gson = new Gson();

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dialog_loading));
		// Not cancelable, so the user waits until onError or the result event dismisses it.
		dialog.setCancelable(false);

		items1 = new ArrayList<String>();
		items1.add(getString(R.string.high_temperature_alarm));
		items1.add(getString(R.string.advice_feedback));
		items1.add(getString(R.string.version_update));

		items2 = new ArrayList<String>();
		items2.add(getString(R.string.statement));
		items2.add(getString(R.string.about));
		items2.add(getString(R.string.share));

		items3 = new ArrayList<String>();
		items3.add(getString(R.string.changePassword));

		list1.setAdapter(new CommonAdapter<String>(context, items1,
				R.layout.item_setting) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.textTitle, item);
			}
		});

		list2.setAdapter(new CommonAdapter<String>(context, items2,
				R.layout.item_setting) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.textTitle, item);
			}
		});

		list3.setAdapter(new CommonAdapter<String>(context, items3,
				R.layout.item_setting) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.textTitle, item);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetVersionEvenBus(GetVersionEvenBus getVersionEvenBus) {
		dialog.dismiss();
		GetVersionJsonResult getVersionJsonResult = getVersionEvenBus.getGetVersionJsonResult();
		// 业务成功
		if ("0".equals(getVersionJsonResult.getStatus())) {
			version = getVersionJsonResult.getVersion();
			name = getVersionJsonResult.getVersionName();
			url = getVersionJsonResult.getUrl();
			explain = getVersionJsonResult.getExplain();

			int versionCode = AppUtils.getVersionCode(context);
			// The server version must parse as a decimal integer and is compared with the
			// installed version code. For example, server "12" against installed 11 opens the
			// update prompt, while "11" or lower only sets isNew.
			if (Integer.valueOf(version) > versionCode) {
				isNew = false;
				// 有新版本，提示更新
				showDialog();
			} else {
				// 版本最新
				isNew = true;
			}
		} else {
			T.showShort(context, getVersionJsonResult.getExplain());
		}
	}

	public void getVersion() {
		// Shown before the request so the user cannot act until a result or an error dismisses it.
		dialog.show();
		GetVersionJsonRequest getVersionJsonRequest = new GetVersionJsonRequest();
		getVersionJsonRequest.setAPPType("android");
		getVersionJsonRequest.setProductNo("zg-t-b");
		String getVersionJsonRequestStr = gson.toJson(getVersionJsonRequest);
		L.v("getVersionJsonRequest", getVersionJsonRequestStr);
		// The response is not acted on here; it is parsed and posted as an event, so the UI work
		// happens in onGetVersionEvenBus.
		VersionServer.getInstance().getVersion(getVersionJsonRequestStr, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On a network error only the progress dialog is closed and the error is logged;
				// no message is shown.
				dialog.dismiss();
				L.v("getVersionJsonResult", e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				L.v("getVersionJsonResult", response);
				GetVersionJsonResult getVersionJsonResult = gson.fromJson(
						response, GetVersionJsonResult.class);
				GetVersionEvenBus getVersionEvenBus = new GetVersionEvenBus();
				getVersionEvenBus
						.setGetVersionJsonResult(getVersionJsonResult);
				EventBus.getDefault().post(getVersionEvenBus);
			}
		});
	}

	public void showDialog() {
		// The message uses name and explain, set by onGetVersionEvenBus just before this method is
		// called.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("版本名称:" + name + "\n" + "更新说明:" + explain
						+ "\n"+"是否更新？")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// The download address reaches UpdataService as the "URL" extra.
								intent.putExtra("URL", url);
								intent.setClass(context, UpdataService.class);
								context.startService(intent);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}
}
