/*
 * Shows a month calendar of daily maximum temperatures in a ViewPager that cycles three
 * CalendarCard views. A request asks TemperatureServer for 126 days starting at the first grid day
 * of the previous month. The response is wrapped in a GetMaxTemperatureListEvenBus and posted
 * through EventBus, and the main-thread subscriber refills datas, building the pager when the
 * request was marked first. Page moves, from a swipe or the previous and next buttons, are
 * compared with mCurrentIndex to slide the shown card and fetch again. Cards report month changes
 * through changeDate, which updates curMonth and curYear for later requests; tapping a date stores
 * it in MyConstants.CUR_SELECT_DATE and closes the screen.
 */
package com.cybetix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.DateUtil;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.ScreenUtils;
import com.cybetix.common.util.T;
import com.cybetix.common.util.TimeUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.CustomDate;
import com.cybetix.entity.Temperature;
import com.cybetix.evenbus.GetMaxTemperatureListEvenBus;
import com.cybetix.model.bean.GetDaysDataJsonRequest;
import com.cybetix.model.bean.GetDaysDataJsonResult;
import com.cybetix.model.server.TemperatureServer;
import com.cybetix.view.custom.CalendarCard;
import com.cybetix.view.custom.CalendarViewAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarActivity extends BaseActivity implements View.OnClickListener, CalendarCard.OnCellClickListener {

    private CalendarViewAdapter<CalendarCard> adapter;

    /**
     * Start page of the pager; 498 % 3 is 0, so card 0 is shown first, page 499 maps to card 1 and
     * page 497 to card 2.
     */
    private int mCurrentIndex = 498;

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE,
    }

    private ImageView preImgBtn, nextImgBtn;
    private ImageView imgLeft, imgRight;
    /**
     * Three cards are reused for all pages; a page index modulo 3 picks the card.
     */
    private CalendarCard[] mShowViews;
    private SildeDirection mDirection = SildeDirection.NO_SILDE;

    private TextView textTitle, textDate, textRight;
    private Date today;
    /**
     * Treated as 1 to 12: getStartDay wraps 0 to 12, and clickDate subtracts 1 for Calendar's
     * zero-based months.
     */
    private int curMonth;
    private int curYear;
    private Context context;
    private SimpleDateFormat yearAndMonthAndDayDf = new SimpleDateFormat("yyyy-MM-dd");
    private String curDate;
    private LinearLayout layoutChart;
    private ViewPager mViewPager;
    //温度数据集合
    private List<Temperature> datas;

    private String tag = "CalendarActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init sends the first request, so the subscriber is in place when the
        // response event is posted.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_calendar);
        context = this;
        findViewById();
        setListener();
        init();
    }

    protected void onDestroy() {
        super.onDestroy();
        // After this, response events are no longer delivered to this activity.
        EventBus.getDefault().unregister(this);
    }

    private void findViewById() {
        preImgBtn = (ImageView) findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageView) findViewById(R.id.btnNextMonth);
        textDate = (TextView) findViewById(R.id.textDate);
        textRight = (TextView) findViewById(R.id.textRight);
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layoutChart = (LinearLayout) findViewById(R.id.layoutChart);
    }

    private void setListener() {
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true rebuilds the cards, which show today's month, once the response
                // arrives; the request is for that month too.
                curMonth = DateUtil.getMonth();
                curYear = DateUtil.getYear();
                getTemperature(true);
            }
        });
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
    }

    private void init() {
        today = new Date();
        datas = new ArrayList<>();
        curMonth = DateUtil.getMonth();
        curYear = DateUtil.getYear();
        curDate = yearAndMonthAndDayDf.format(today);
        textDate.setText(curDate);
        // first is true, so the response builds the pager and cards.
        getTemperature(true);
        textRight.setText(R.string.today);
        textRight.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.GONE);
        imgLeft.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.calender);
    }

    //获取温度所需数据
    private void getTemperature(boolean first) {
        // A start day other than 1 lies in the month before the previous one (two months back); a
        // start day of 1 lies in the previous month itself.
        int day = this.getStartDay();
        int month;
        if (day != 1) {
            month = curMonth - 2;
        } else {
            month = curMonth - 1;
        }
        int year = curYear;
        // Wraps across the year: with curMonth 1 and a start day other than 1, month becomes -1,
        // which turns into 11 of the year before.
        if (month <= 0) {
            month += 12;
            year--;
        }
        // The month is zero-padded but the day is not, so a start on the 1st gives a string ending
        // in "-1".
        this.GetEverydayMaxTemperatureListJson(year + "-" + ((month < 10) ? ("0" + month) : ("" + month)) + "-" + day, first);
    }

    public int getStartDay() {
        int month;
        if (curMonth - 1 > 0) {
            month = curMonth - 1;
        } else {
            month = 12;
        }
        // The month before January is December of the year before.
        int year = curMonth - 1 > 0 ? curYear : curYear - 1;
        // lastMonthDays is the length of the month before the one being laid out; it supplies the
        // leading days of the grid.
        int lastMonthDays = DateUtil.getMonthDays(year, month - 1);
        int currentMonthDays = DateUtil.getMonthDays(year, month);
        int firstDayWeek = DateUtil.getWeekDayFromDate(year, month);
        int startDay = 0;
        // A first weekday of 0 or less means the grid starts on the 1st with no leading days.
        // Otherwise the grid starts with days from the month before, e.g. firstDayWeek 3 and
        // lastMonthDays 30 give startDay 30 - 2 = 28.
        if (firstDayWeek <= 0 && firstDayWeek + currentMonthDays > 0) {
            startDay++;
        } else if (firstDayWeek > 0) {
            startDay = lastMonthDays - (firstDayWeek - 1);
        }
        // Stays 0 only if neither condition holds.
        return startDay;
    }

    //加载日历控件
    private void loadCalendarCard(List<Temperature> datas) {
        // A new pager is made on each first load, sized to 90% of the screen, e.g. a 1080-pixel
        // width gives 972.
        mViewPager = new ViewPager(context);
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth(context) * 0.9), (int) (ScreenUtils
                .getScreenHeight(context) * 0.9)));
        layoutChart.addView(mViewPager);
        mShowViews = new CalendarCard[3];

        for (int i = 0; i < 3; i++) {
            // Every card gets the same datas list.
            mShowViews[i] = new CalendarCard(context, this, datas);
        }
        adapter = new CalendarViewAdapter<>(mShowViews);
        setViewPager();
    }

    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
        mViewPager.setOffscreenPageLimit(0);
        // The jump to mCurrentIndex happens before the listener is attached, so it fires no slide
        // and no extra fetch.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Order matters: measureDirection sets mDirection and mCurrentIndex before
                // updateCalendarView reads them.
                measureDirection(position);
                updateCalendarView(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPreMonth:
                /**
                 * 点击上月后viewPager currentIndex-1,代入measureDirection中
                 * 判断索引和 mCurrentIndex 的大小，如左移，则currentIndex肯定小
                 * 于mCurrentIndex，即可判断移动方向
                 */
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth:
                // A higher index than mCurrentIndex makes measureDirection choose LEFT, which
                // slides the card with rightSlide.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.imgLeft:
                this.finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void clickDate(CustomDate date) {

        //将选择的日期的时/分/秒设为0

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence getMonth() - 1; milliseconds keep their current
        // value, but the format string drops them.
        calendar.set(Calendar.YEAR, date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        MyConstants.CUR_SELECT_DATE = TimeUtil.dateConvertStr(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
        Log.v(tag, MyConstants.CUR_SELECT_DATE);


        //点击日历上面的日期，刷新日历上的图表
        // Months are compared with their years: December's last days lead January's card.
        if (date.getYear() * 12 + date.getMonth() < curYear * 12 + curMonth) {
            // For example, a tap on a December day while curYear is Y+1 and curMonth is 1 gives
            // Y*12+12 < Y*12+13, so the card slides to the earlier month.
            mShowViews[mCurrentIndex % mShowViews.length].leftSlide(datas);
        } else if (date.getYear() * 12 + date.getMonth() > curYear * 12 + curMonth) {
            mShowViews[mCurrentIndex % mShowViews.length].rightSlide(datas);
        }
        // curDate is updated only when the device is online and a leaguer number exists; finish()
        // runs in every branch, including after LeaguerManageActivity is started.
        if (!NetUtils.isConnected(context)) {
            T.showShort(context, R.string.offline);
        } else if (UserConfig.getLeaguerNo(context).isEmpty()) {
            showLeaguerManage();
        } else {
            curDate = date.toString();
        }
        finish();

    }

    //显示未登记
    private void showLeaguerManage() {
        Intent intent = new Intent();
        intent.setClass(context, LeaguerManageActivity.class);
        startActivity(intent);
        T.showShort(context, R.string.add_leaguer_tip);
    }


    @Override
    public void changeDate(CustomDate date) {
        //日历事件改变监听
        curMonth = date.getMonth();
        curYear = date.getYear();
        textDate.setText(curYear + getString(R.string.year) + curMonth + getString(R.string.month));
    }

    private void measureDirection(int index) {

        // A lower index means the user moved back, recorded as RIGHT, which updateCalendarView
        // turns into leftSlide.
        if (index < mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        }
        else if (index > mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        // Set again in updateCalendarView to the same index.
        mCurrentIndex = index;
    }

    //viewPager切换的时候刷新日历图表
    private void updateCalendarView(int index) {
        mCurrentIndex = index;
        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[mCurrentIndex % mShowViews.length].leftSlide(datas);
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[mCurrentIndex % mShowViews.length].rightSlide(datas);
        }
        // Fetches with first false, so datas is refilled without rebuilding the cards; this is
        // skipped when curYear and curMonth lie after today's month, e.g. month 6 of this year
        // while today is in month 5.
        if (curYear < DateUtil.getYear() || (curYear == DateUtil.getYear() && curMonth <= DateUtil.getMonth())) {
            getTemperature(false);
        }
        // Reset so that a later selection at an unchanged index does not repeat the slide.
        mDirection = SildeDirection.NO_SILDE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMaxTemperatureListEvenBus(GetMaxTemperatureListEvenBus getMaxTemperatureListEvenBus) {
        GetDaysDataJsonResult getDaysDataJsonResult = getMaxTemperatureListEvenBus.getGetDaysDataJsonResult();
        // Only status "0" is treated as success; any other status shows the server's explain text.
        if ("0".equals(getDaysDataJsonResult.getStatus())) {
            List<Temperature> list = getDaysDataJsonResult.getDataList();
            // A null list keeps the previous data rather than clearing it.
            if (list != null) {
                datas.clear();
                for (Temperature temperature : list) {
                    datas.add(temperature);
                }
            }
            // Non-first responses only refill datas; the cards see the new data when the next
            // slide passes the list to them.
            if (getMaxTemperatureListEvenBus.isFirst()) {
                layoutChart.removeAllViews();
                loadCalendarCard(datas);
            }
        } else {
            T.showShort(context, getDaysDataJsonResult.getExplain());
        }
    }

    private void GetEverydayMaxTemperatureListJson(String startDate, final boolean first) {
        GetDaysDataJsonRequest getDaysDataJsonRequest = new GetDaysDataJsonRequest();
        getDaysDataJsonRequest.setUserName(UserConfig.getMemberID(context));
        getDaysDataJsonRequest.setLeaguerNo(UserConfig.getLeaguerNo(context));
        getDaysDataJsonRequest.setStartDate(startDate);
        // The day count is sent as a string.
        getDaysDataJsonRequest.setDays("126");
        String json = new Gson().toJson(getDaysDataJsonRequest);
        L.v("getDaysDataJsonRequest", json);
        TemperatureServer.getInstance().getMaxTemperatureList(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // No event is posted, so a failed first load leaves layoutChart empty; the user is
                // told.
                L.v("getDaysDataJsonResult", e.toString());
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("getDaysDataJsonResult", s);
                GetDaysDataJsonResult getDaysDataJsonResult = new Gson().fromJson(s, GetDaysDataJsonResult.class);
                GetMaxTemperatureListEvenBus getMaxTemperatureListEvenBus = new GetMaxTemperatureListEvenBus();
                getMaxTemperatureListEvenBus.setGetDaysDataJsonResult(getDaysDataJsonResult);
                // The first flag travels with the event so the subscriber knows whether to rebuild
                // the pager.
                getMaxTemperatureListEvenBus.setFirst(first);
                EventBus.getDefault().post(getMaxTemperatureListEvenBus);
            }
        });
    }
}
