/*
 * Runs the main screen: a bottom tab panel swaps one fragment at a time into R.id.fragment_content
 * and adjusts the title bar to match, and an app update check runs at startup. onCreate registers
 * with EventBus, binds views, wires listeners, then init selects the thermometer tab and sends the
 * version request. The HTTP response is posted as an event and handled on the main thread, where a
 * newer server version opens a dialog that can start UpdataService with the download URL. All
 * fragment helpers share one pending transaction field: setTabSelection opens it, detach and
 * attach queue into it, and commitTransactions commits it and records currFragTag.
 */
package com.cybetix.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.util.AppUtils;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.GetVersionEvenBus;
import com.cybetix.model.bean.GetVersionJsonRequest;
import com.cybetix.model.bean.GetVersionJsonResult;
import com.cybetix.model.server.VersionServer;
import com.cybetix.service.UpdataService;
import com.cybetix.view.custom.BottomControlPanel;
import com.cybetix.view.fragment.BaseFragment;
import com.tencent.tauth.Tencent;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面Activity
 */
public class MainNewActivity extends BaseActivity implements BottomControlPanel.BottomPanelCallback {

	/**
	 * Holds the activity itself so the anonymous listeners and callbacks can use it where `this`
	 * would mean the inner class.
	 */
	private Context context;

	// 当前显示的Fragment的tag
	public static String currFragTag = "";
	BottomControlPanel bottomPanel = null;
	private FragmentManager fragmentManager = null;
	/**
	 * The single pending transaction shared by the fragment helpers; null means none is open, and
	 * it is reset to null after a commit.
	 */
	private FragmentTransaction fragmentTransaction = null;

	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView textTitle;

	/**
	 * Static, so it outlives this activity instance; init creates it only when it is still null.
	 */
	public static Tencent mTencent;
	public static String mAppid;

	/**
	 * Title string of the last tab clicked in the bottom panel, compared against the history
	 * string by imgRight. It stays "" after the default tab is selected in init, because that path
	 * does not set it.
	 */
	private String tag = "";
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; starting at 0, the
     * first press always counts as "too long ago".
     */
    private long mExitTime;

	private Gson gson;
	/**
	 * These four fields are filled by onGetVersionEvenBus and read later by showDialog and its
	 * update button.
	 */
	private String explain;
	private String version;
	private String name;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registration comes before init, which sends the version request, so the result event has
		// a subscriber when it is posted.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_mainnew);
		// Views must be bound first, because setListener and init dereference them.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		gson = new Gson();
		if (bottomPanel != null) {
			bottomPanel.initBottomPanel();
			bottomPanel.setBottomCallback(this);
		}

		fragmentManager = getFragmentManager();
		// Shows the thermometer fragment and checks its bottom button, leaving the tag field
		// unchanged.
		setDefaultFirstFragment(getString(R.string.thermometer));
		textTitle.setText(R.string.thermometer);
		imgLeft.setImageResource(R.drawable.navigate_user_list);
		imgLeft.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.function_list);
		imgRight.setVisibility(View.VISIBLE);

		mAppid = MyConstants.APP_ID;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}
		// Must run after gson is created above, since getVersion serializes the request with it.
		getVersion();
	}

	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LeaguerManageActivity.class);
				startActivity(intent);
			}
		});
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only after the history tab is clicked does this match; for every other tab, and
				// before any click (tag is ""), the device list opens.
				if (getString(R.string.history).equals(tag)) {
					Intent intent = new Intent();
					intent.setClass(context, CalendarActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, DeviceListActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void findViewById() {
		textTitle = (TextView) findViewById(R.id.textTitle);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		bottomPanel = (BottomControlPanel) findViewById(R.id.bottom_layout);
	}

	@Override
	public void onBottomPanelClick(int itemId) {
		// itemId is tested as bit flags in the order thermometer, history, remind, user center,
		// and the first matching flag wins. If none matches, tag keeps its previous value, so the
		// switch below sees the current tag and changes no fragment.
		if ((itemId & MyConstants.BTN_FLAG_THERMOMETR) != 0) {
			tag = getString(R.string.thermometer);
			imgRight.setImageResource(R.drawable.function_list);
			imgLeft.setVisibility(View.VISIBLE);
			imgRight.setVisibility(View.VISIBLE);
		} else if ((itemId & MyConstants.BTN_FLAG_HISTORY) != 0) {
			tag = getString(R.string.history);
			imgLeft.setVisibility(View.GONE);
			imgRight.setImageResource(R.drawable.history_calendar);
			imgRight.setVisibility(View.VISIBLE);
		} else if ((itemId & MyConstants.BTN_FLAG_REMIND) != 0) {
			tag = getString(R.string.remind);
			imgLeft.setVisibility(View.GONE);
			imgRight.setVisibility(View.GONE);
		} else if ((itemId & MyConstants.BTN_FLAG_USERCENTER) != 0) {
			tag = getString(R.string.user_center);
			imgLeft.setVisibility(View.GONE);
			imgRight.setVisibility(View.GONE);
		}
		setTabSelection(tag);
		textTitle.setText(tag);
	}

	/**
	 * Selects the fragment first, then asks the panel to mark its default button as checked.
	 */
	private void setDefaultFirstFragment(String tag) {
		setTabSelection(tag);
		bottomPanel.defaultBtnChecked();
	}

	/**
	 * 执行事务提交
	 *
	 * @param tag
	 *            设置fragment的tag值
	 */
	private void commitTransactions(String tag) {
		// Commits only when something was queued; an empty transaction leaves currFragTag
		// unchanged.
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			// currFragTag changes only on a commit, so switchFragment always compares against the
			// fragment actually shown.
			currFragTag = tag;
			fragmentTransaction = null;
		}
	}

	/**
	 * 初始化FragmentTransaction事务管理器
	 *
	 * @return 一个FragmentTransaction
	 */
	private FragmentTransaction ensureTransaction() {
		// Reuses an open transaction so that a detach and the following attach land in one commit.
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}

		return fragmentTransaction;
	}

	/**
	 * 附加一个Fragment
	 *
	 * @param contentId
	 *            res Id
	 * @param f
	 *            Fragment对象
	 * @param tag
	 *            Fragment的标识
	 */
	private void attachFragment(int contentId, Fragment f, String tag) {
		if (f != null) {
			// A detached fragment is attached again, keeping its instance; a fragment never added
			// is added under its tag so findFragmentByTag finds it next time; an already attached
			// fragment needs nothing.
			if (f.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(contentId, f, tag);
			}
		}
	}

	/**
	 * 根据tag值获取Fragment
	 *
	 * @param tag
	 *            Fragment的标识
	 * @return 获取到的Fragment对象
	 */
	private Fragment getFragment(String tag) {
		Fragment f;

		// Finds only fragments previously added under this tag; otherwise BaseFragment.newInstance
		// builds a new one for the tag.
		f = fragmentManager.findFragmentByTag(tag);

		if (f == null) {
			f = BaseFragment.newInstance(getApplicationContext(), tag);
		}

		return (f);
	}

	/**
	 * Detaches the fragment specified
	 *
	 * @param f
	 *            the Fragment to detach
	 */
	private void detachFragment(Fragment f) {
		if (f != null && !f.isDetached()) {
			ensureTransaction();
			fragmentTransaction.detach(f);
		}
	}

	/**
	 * Switch (detaches and attaches) between fragments
	 *
	 * @param tag
	 *            the fragment tag to display
	 */
	private void switchFragment(String tag) {

		// TextUtils.equals tolerates null; selecting the tab already shown does nothing. For
		// example, thermometer to history detaches the thermometer fragment, adds or attaches
		// history, commits, and sets currFragTag to the history string.
		if (!TextUtils.equals(tag, currFragTag)) {
			// currFragTag is empty on first launch and after onStop, in which case nothing is
			// detached before attaching.
			if (currFragTag != null && !currFragTag.equals("")) {
				detachFragment(getFragment(currFragTag));
			}
			attachFragment(R.id.fragment_content, getFragment(tag), tag);
			commitTransactions(tag);
		}
	}

	/**
	 * Setup the fragment
	 *
	 * @param tag
	 *            the fragment tag to display
	 */
	public void setTabSelection(String tag) {
		// Opens a fresh transaction, replacing any uncommitted one; ensureTransaction then reuses
		// this one.
		fragmentTransaction = fragmentManager.beginTransaction();
		switchFragment(tag);
	}

    @Override
    protected void onStop() {
		super.onStop();
		// After the activity stops, the next tab selection treats any tag as new and detaches
		// nothing.
		currFragTag = "";
	}

    /**
     * 两次返回键退出程序，回到桌面并结束进程
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // Example: first press at time t shows the prompt and stores t; a second press at t+1500
          // ms exits, one at t+2500 ms shows the prompt again.
          if ((System.currentTimeMillis() - mExitTime) > 2000L) {
              Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
              mExitTime = System.currentTimeMillis();
              return true;
            }
            else {
              // Brings the home screen forward before ending this process.
              Intent intent = new Intent(Intent.ACTION_MAIN);
              intent.addCategory(Intent.CATEGORY_HOME);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
              android.os.Process.killProcess(android.os.Process.myPid());
              return false;
            }
        } else
          return super.onKeyDown(keyCode, event);
    }

	/**
	 * MAIN mode makes the dialog and message below run on the UI thread even though the event is
	 * posted from a network callback.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetVersionEvenBus(GetVersionEvenBus getVersionEvenBus) {
		GetVersionJsonResult getVersionJsonResult = getVersionEvenBus
				.getGetVersionJsonResult();
		// Status "0" means the lookup succeeded; any other status shows the server's explanation
		// instead.
		if ("0".equals(getVersionJsonResult.getStatus())) {
			version = getVersionJsonResult.getVersion();
			name = getVersionJsonResult.getVersionName();
			url = getVersionJsonResult.getUrl();
			explain = getVersionJsonResult.getExplain();
			int versionCode = AppUtils.getVersionCode(context);
			// The server version string is parsed as an integer and compared with the installed
			// versionCode, e.g. "12" against 11 shows the dialog and "11" does not; a non-numeric
			// string throws NumberFormatException here.
			if (Integer.valueOf(version) > versionCode) {
				showDialog();
			}
		} else {
			T.showShort(context, getVersionJsonResult.getExplain());
		}
	}

	public void getVersion() {
		// 请求参数
		GetVersionJsonRequest getVersionJsonRequest = new GetVersionJsonRequest();
		// App type and product number identify which build's version the server should report.
		getVersionJsonRequest.setAPPType("android");
		getVersionJsonRequest.setProductNo("zg-t-b");
		String json = gson.toJson(getVersionJsonRequest);
		L.v("getVersionJsonRequest", json);

		// 请求
		VersionServer.getInstance().getVersion(json, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				// Failures are only logged; no event is posted, so no dialog or message appears.
				L.v("getVersionJsonResult", e.toString());
			}

			@Override
			public void onResponse(String s, int i) {
				// The parsed result travels through EventBus so that onGetVersionEvenBus handles
				// it on the main thread.
				L.v("getVersionJsonResult", s);
				// 结果GetVersionJsonResult
				GetVersionJsonResult getVersionJsonResult = gson.fromJson(s,
						GetVersionJsonResult.class);
				GetVersionEvenBus getVersionEvenBus = new GetVersionEvenBus();
				getVersionEvenBus
						.setGetVersionJsonResult(getVersionJsonResult);
				EventBus.getDefault().post(getVersionEvenBus);
			}
		});
	}

	/**
	 * 更新提示对话框
	 */
	public void showDialog() {
		// The message uses the name and explanation stored by the latest version event.
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(
						"版本名称:" + name + "\n更新说明:" + explain + "\n" + "是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Intent intent = new Intent();
						// Passes the download URL from the version result to the service under the
						// key "URL".
						intent.putExtra("URL", url);
						intent.setClass(context, UpdataService.class);
						context.startService(intent);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Cancelling only closes the dialog; init runs the check again on the next
						// onCreate.
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}
}
