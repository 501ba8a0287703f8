/*
 * Edits the temperature alarm settings: high and low thresholds, unit, on/off switch and warning
 * way, all kept through TemperatureConfig. init builds picker entries as two-decimal strings in
 * 0.1 steps for each unit's range, then selects the stored values by their text. Picker choices
 * always update lowValue, highValue and unitType, but they reach storage only while the warning
 * toggle is checked; switching it on writes all three at once. A unit change resets both
 * thresholds to the first entry of the new unit's lists. The warning way is picked from a bottom
 * dialog and stored as the item's index.
 */
package com.cybetix.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cybetix.common.MyConstants;
import com.cybetix.common.TemperatureConfig;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.custom.PickerView;
import com.zhl.cbdialog.CBDialogBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own checked-change listener, but only chkWen is registered with it.
 */
public class AlarmSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton chkWen;
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView textTitle;
    private Dialog dialog;
    private RelativeLayout layoutWay;
    private PickerView pvHigh;
    private PickerView pvLow;
    private PickerView pvUnit;
    private Context context;

    private List<String> highValueDegree;
    private List<String> lowValueDegree;
    private List<String> units;
    private List<String> highValuesFahrenheit;//华氏温度
    private List<String> lowValueFahrenheit;  //华氏温度

    /**
     * lowValue and highValue hold the current picker text and are parsed with Float.parseFloat
     * only when they are written to storage.
     */
    private String lowValue;
    private String highValue;

    /**
     * Always two decimals with a point in every locale, so stored values and picker entries share
     * one text form that Float.parseFloat reads, e.g. 37.5f gives "37.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
    private String tag = "AlarmSetting";
    /**
     * Mirrors the unit picker: DEGREE_TYPE (0) for ℃, FAHRENHEIT_TYPE (1) for °F; it is stored
     * together with the thresholds.
     */
    private int unitType;
    private final static int DEGREE_TYPE = 0;//记录当单位是摄氏度类型
    private final static int FAHRENHEIT_TYPE = 1;//记录当单位是华氏度类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_alarm_setting);
        findViewById();
        setListener();
        init();
    }


    private void init() {
        textTitle.setText(R.string.alarm_setting);
        lowValue = decimalFormat.format(TemperatureConfig.getLowTemperature(context));
        highValue = decimalFormat.format(TemperatureConfig.getMaxTemperature(context));
        imgRight.setVisibility(View.GONE);
        highValueDegree = new ArrayList<>();
        highValuesFahrenheit = new ArrayList<>();
        lowValueDegree = new ArrayList<>();
        lowValueFahrenheit = new ArrayList<>();
        units = new ArrayList<>();
        units.add("℃");
        units.add("°F");
        // Each entry is the running float formatted to two decimals, so a minimum of 36.0 would
        // give "36.00", "36.10", "36.20" and so on; the rounding hides the small float error that
        // builds up from adding 0.1.
        for (float i = MyConstants.MIN_HIGHDEGREEN; i < MyConstants.MAX_HIGHDEGREEN; i += 0.1) {
            highValueDegree.add(decimalFormat.format(i));
        }
        for (float i = MyConstants.MIN_LOWDEGREEN; i < MyConstants.MAX_LOWDEGREEN; i += 0.1) {
            lowValueDegree.add(decimalFormat.format(i));
        }

        for (float i = MyConstants.MIN_HIGHFAHRENHEIT; i < MyConstants.MAX_HIGHFAHRENHEIT; i += 0.1) {
            highValuesFahrenheit.add(decimalFormat.format(i));
        }
        for (float i = MyConstants.MIN_LOWFAHRENHEIT; i < MyConstants.MAX_LOWFAHRENHEIT; i += 0.1) {
            lowValueFahrenheit.add(decimalFormat.format(i));
        }
        // Entry order matters: the unit listener recognises only these two literal strings.
        pvUnit.setData(units);
        Log.v(tag, lowValue);
        Log.v(tag, highValue);
        // The stored low and high are selected by text, so they must match an entry's text exactly.
        if (TemperatureConfig.getUnitType(context) == DEGREE_TYPE) {
            pvUnit.setSelected("℃");
            unitType = DEGREE_TYPE;
            pvHigh.setData(highValueDegree);
            pvLow.setData(lowValueDegree);
            pvLow.setSelected(lowValue);
            pvHigh.setSelected(highValue);
        } else {
            // Any stored unit type other than 0 falls into this Fahrenheit branch.
            pvUnit.setSelected("°F");
            unitType = FAHRENHEIT_TYPE;
            pvHigh.setData(highValuesFahrenheit);
            pvLow.setData(lowValueFahrenheit);
            pvLow.setSelected(lowValue);
            pvHigh.setSelected(highValue);
        }

        // setListener has already run, so if this changes the toggle's state, onCheckedChanged
        // fires and writes the switch again and, when it is on, the values just loaded.
        chkWen.setChecked(TemperatureConfig.getWarning(context));
        // Built after the stored values are read so that the dialog can preselect the stored
        // warning way.
        initDialog();
    }


    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        pvHigh = (PickerView) findViewById(R.id.pvHigh);
        pvLow = (PickerView) findViewById(R.id.pvLow);
        pvUnit = (PickerView) findViewById(R.id.pvUnit);
        chkWen = (ToggleButton) findViewById(R.id.chkWen);
        layoutWay = (RelativeLayout) findViewById(R.id.layoutWay);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pvHigh.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // While the warning is off, a selection is kept in highValue but not saved.
                highValue = text;
                if (chkWen.isChecked()) {
                    Log.v(tag, "高温选择" + text);
                    TemperatureConfig.putMaxTemperature(context, Float.parseFloat(text));
                }
            }
        });

        pvLow.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same as the high picker: the choice is always kept, but it is saved only while
                // the warning is on.
                lowValue = text;
                if (chkWen.isChecked()) {
                    Log.v(tag, "低温选择" + text);
                    TemperatureConfig.putLowTemperature(context, Float.parseFloat(text));
                }
            }
        });

        pvUnit.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (text.equals("℃")) {
                    unitType = DEGREE_TYPE;
                    pvHigh.setData(highValueDegree);
                    pvLow.setData(lowValueDegree);
                    // Values are not converted between units; both thresholds jump to the lowest
                    // entry of the Celsius lists.
                    highValue = highValueDegree.get(0);
                    lowValue = lowValueDegree.get(0);
                } else if (text.equals("°F")) {
                    unitType = FAHRENHEIT_TYPE;
                    pvHigh.setData(highValuesFahrenheit);
                    pvLow.setData(lowValueFahrenheit);
                    highValue = highValuesFahrenheit.get(0);
                    lowValue = lowValueFahrenheit.get(0);
                }
                // Writing thresholds and unit together keeps the stored numbers in the stored
                // unit.
                if (chkWen.isChecked()) {
                    TemperatureConfig.putLowTemperature(context, Float.parseFloat(lowValue));
                    TemperatureConfig.putMaxTemperature(context, Float.parseFloat(highValue));
                    TemperatureConfig.putUnitType(context, unitType);
                }
            }
        });

        layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created in init, which runs right after setListener, so it exists
                // before any click can arrive.
                dialog.show();
            }
        });

        chkWen.setOnCheckedChangeListener(this);
    }

    private void initDialog() {
        // Items are indexed 0 sound, 1 vibrate, 2 sound and vibrate; the last setItems argument
        // preselects the stored index.
        dialog = new CBDialogBuilder(this).setTouchOutSideCancelable(false).showConfirmButton(false)
                .setTitle(getString(R.string.select_warn_way))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).setDialoglocation(11)
                .setItems(new String[]{getString(R.string.sound), getString(R.string.vibrate), getString(R.string.sound_vibrate)},
                        new CBDialogBuilder.onDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(CBDialogBuilder.DialogItemAdapter ItemAdapter, Context context, CBDialogBuilder dialogbuilder,
                                                          Dialog dialog, int position) {
                                // The context used here is the callback's parameter, which shadows
                                // the activity field.
                                TemperatureConfig.putWarningWay(context, position);
                                dialog.dismiss();
                            }
                        }, TemperatureConfig.getWarningWay(context))
                .create();
    }


    /**
     * Switching off stores only the switch; switching on also writes the thresholds and unit.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TemperatureConfig.putWarning(context, isChecked);
        if (isChecked) {
            // The switch has a single case, so an event from any other button id saves nothing
            // beyond the warning flag.
            switch (buttonView.getId()) {
                case R.id.chkWen:
                    Log.v(tag, lowValue);
                    Log.v(tag, highValue);
                    // These may be values picked while the switch was off, since the pickers keep
                    // them without saving.
                    TemperatureConfig.putLowTemperature(context, Float.parseFloat(lowValue));
                    TemperatureConfig.putMaxTemperature(context, Float.parseFloat(highValue));
                    TemperatureConfig.putUnitType(context, unitType);

                    break;
            }
        }
    }
}
