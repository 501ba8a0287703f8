/*
 * Draws a month calendar as a 7-column, 6-row grid of circled day numbers under a weekday header,
 * coloured from a list of Temperature records. fillDate rebuilds the Row and Cell grid for the
 * month in mShowDate; setColorDay gives each cell a State, an event flag and a selected flag, and
 * onDraw has each Row paint the header and its cells. A tap is mapped to a cell, records the
 * clicked date, notifies the OnCellClickListener and rebuilds the grid. leftSlide and rightSlide
 * step the month and rebuild. Fields declared static, among them the shown month, data list,
 * clicked date and cell size, are shared by every CalendarCard instance.
 */
package com.cybetix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cybetix.common.MyConstants;
import com.cybetix.common.util.DateUtil;
import com.cybetix.common.util.TimeUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.CustomDate;
import com.cybetix.entity.Temperature;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历卡片类
 * 在获取月数据后创建对象。充当日历图层的一部分
 */
@SuppressWarnings("deprecation")
public class CalendarCard extends View {
	private static final int TOTAL_COL = 7; // 7列
	private static final int TOTAL_ROW = 6; // 6行
	private Paint mCirclePaintNormal;
	private Paint mCirclePaintNodata;
	private Paint mCirclePaintHigh;
	private Paint mCirclePaintHaveEvent;
	private Paint mCirclePaintSelect;
	private Paint mTextPaint; // 绘制文本的画笔
	/**
	 * Maximum movement in pixels between down and up for a touch to count as a tap; set from the
	 * system ViewConfiguration in init.
	 */
	private int touchSlop;
	/**
	 * Running day-of-month counter while fillDate walks the grid in row-major order; reset to 0
	 * before each fill.
	 */
	private int day = 0;

	/**
	 * Row holding the shown month's last day, found at the first trailing cell; trailing cells are
	 * drawn only in this row.
	 */
	private int lastRow = 0;
	/**
	 * Makes lastRow be computed only once per fill, at the first trailing cell.
	 */
	private boolean nextStart = false;
	private OnCellClickListener mCellClickListener; // 日历格子的点击监听
	/**
	 * Copy of the cell taken at the last tap, put back into the grid at its position on the next
	 * tap.
	 */
	private Cell mClickCell;
	private static float mDownX, mDownY;
	private static int mViewWidth;
	private static int mViewHeight;
	private static int mCellSpace; // 单元格间距
	/**
	 * Selected date; months are 1-based, matching CustomDate and the parsed record dates.
	 */
	private static int clickMonth, clickDay, clickYear;
	private static int radius; // 绘制圆的半径
	private static CustomDate mShowDate; // 自定义的日期，包括year,month,day
	/**
	 * Weekday header labels indexed by column; drawSelf also measures the first character of one
	 * of them as a vertical text offset.
	 */
	private static String[] days = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	private static List<Temperature> datas;

	// 单元格
	private Row[] rows = new Row[TOTAL_ROW];

	public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr,List<Temperature> datas) {
		super(context, attrs, defStyleAttr);
		init(context,datas);
	}

	public CalendarCard(Context context, AttributeSet attrs ,List<Temperature> datas) {
		super(context, attrs);
		init(context,datas);
	}
	
	public CalendarCard(Context context,OnCellClickListener listener, List<Temperature> datas){
		super(context);
		this.mCellClickListener = listener;
		init(context,datas);
	}

	private void init(Context context,List<Temperature> datas) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 获得用于画背景圆形的画笔,设置画笔的属性；
		mCirclePaintNodata = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintNodata.setStyle(Paint.Style.FILL);
		mCirclePaintNodata.setColor(getResources().getColor(R.color.nodata));
		mCirclePaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintNormal.setStyle(Paint.Style.FILL);
		mCirclePaintNormal.setColor(getResources().getColor(R.color.light_blue));
		mCirclePaintHigh = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintHigh.setStyle(Paint.Style.FILL);
		mCirclePaintHigh.setColor(getResources().getColor(R.color.TextColor_orange));
		mCirclePaintHaveEvent = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintHaveEvent.setStyle(Paint.Style.FILL);
		mCirclePaintHaveEvent.setColor(getResources().getColor(R.color.red));
		mCirclePaintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintSelect.setStyle(Paint.Style.FILL);
		mCirclePaintSelect.setColor(getResources().getColor(R.color.dark_dark_blue));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Runs last, because fillDate needs the paints and touchSlop already set.
		initDate(datas);
	}

	private void initDate(List<Temperature> datas) {
		mShowDate = new CustomDate();
        Calendar select = TimeUtil.strConvertCalendar(MyConstants.CUR_SELECT_DATE, "yyyy-MM-dd HH:mm:ss");
		// Calendar.MONTH counts from 0, so 1 is added to compare with CustomDate's 1-based month.
		clickMonth = select.get(Calendar.MONTH)+1;
		clickDay   = select.get(Calendar.DAY_OF_MONTH);
		clickYear  = select.get(Calendar.YEAR);
		Log.v("CalendarCard", clickYear+","+clickMonth+","+clickDay);
		CalendarCard.datas = datas;
		fillDate(datas);
	}

	/**
	 * Rebuilds all 42 cells for mShowDate with fresh Row objects, so every flag from the previous
	 * fill is dropped, then repaints and tells the listener which month is shown.
	 */
	private void fillDate(List<Temperature> datas) {
		int monthDay = DateUtil.getCurrentMonthDay(); // 今天
		int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
				mShowDate.month - 1); // 上个月的天数
		int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,
				mShowDate.month); // 当前月的天数
		// Used as the number of leading cells before day 1, i.e. the grid position where day 1
		// sits.
		int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year,
				mShowDate.month);
		// Both must be reset, because setColorDay increments day per current-month cell and sets
		// lastRow only while nextStart is false.
		day = 0;
		nextStart = false;
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				setColorDay(i, j, monthDay, lastMonthDays, currentMonthDays,
						firstDayWeek);
			}// end for i
		}// end for j
		invalidate();
		if (mCellClickListener != null) {
			mCellClickListener.changeDate(mShowDate);
		}
	}

	/**
	 * Fills the cell at column i, row j. With firstDayWeek 3 and 30 days, positions 3 to 32 are
	 * days 1 to 30, lower positions show the previous month and higher ones the next month.
	 */
	private void setColorDay(int i, int j, int monthDay, int lastMonthDays,
			int currentMonthDays, int firstDayWeek) {

		int position = i + j * TOTAL_COL; // 单元格位置
		if (position >= firstDayWeek
				&& position < (firstDayWeek + currentMonthDays)) {
			// Relies on cells being visited in row-major order so that day runs 1, 2, 3 and so on.
			day++;
			rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(
					mShowDate, day), State.NODATA, i, j);
			// Days in a later month than today, or after today in this month, are marked
			// unreachable and get no data.
			if (mShowDate.getYear() > DateUtil.getYear()
					|| (mShowDate.getYear() == DateUtil.getYear() && mShowDate
							.getMonth() > DateUtil.getMonth())) {
				rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(
						mShowDate, day), State.UNREACH_DAY, i, j);
			} else if ((mShowDate.getYear() == DateUtil.getYear()
					&& mShowDate.getMonth() == DateUtil.getMonth() && day > monthDay)) {
				rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(
						mShowDate, day), State.UNREACH_DAY, i, j);
			} else {
				if(datas!=null){
					for (int k = 0; k < datas.size(); k++) {
						// Each record date is split on "-" and its first three parts are compared
						// as year, month and day; when several records match, the last one decides
						// the cell.
						String[] temp = datas.get(k).getTempDate().split("-");
						if (mShowDate.getYear() == Integer.valueOf(temp[0])
								&& mShowDate.getMonth() == Integer.valueOf(temp[1])
								&& day == Integer.valueOf(temp[2])) {
							checkTemplature(
									CustomDate
											.modifiDayForObject(mShowDate, day),
											Double.valueOf(datas.get(k).getTempValue()), i,
											j);
							// Set after checkTemplature, because checkTemplature may replace the
							// cell and lose the flag.
							rows[j].cells[i].setHasEvent(Boolean.parseBoolean(datas.get(k).getHasEvent()));
						}
					}
				}
			}
			// 点击过的时间选中
			if ((mShowDate.getYear() == clickYear
					&& mShowDate.getMonth() == clickMonth && day == clickDay)) {
				// Only days of the shown month can carry the selection ring.
				rows[j].cells[i].setSelect(true);
			}
		} else if (position < firstDayWeek) {
			// Leading cells count back from the previous month's end. With firstDayWeek 3 and 30
			// days last month, positions 0..2 get days 28, 29 and 30. January's belong to December
			// of the year before.
			int lastYear = mShowDate.month == 1 ? mShowDate.year - 1 : mShowDate.year;
			int lastMonth = mShowDate.month == 1 ? 12 : mShowDate.month - 1;
			rows[j].cells[i] = new Cell(new CustomDate(lastYear,
					lastMonth, lastMonthDays
							- (firstDayWeek - position - 1)), State.NODATA, i,
					j);
			if (mShowDate.getYear() > DateUtil.getYear()
					|| (mShowDate.getYear() == DateUtil.getYear() && (mShowDate
							.getMonth() - 1 >= DateUtil.getMonth()))) {
				//超过当天的日期不可点击
				rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(
						mShowDate, lastMonthDays - (firstDayWeek - position - 1)), State.UNREACH_DAY, i, j);
			} else {
				if(datas!=null){
					for (int k = 0; k < datas.size(); k++) {
						String[] temp = datas.get(k).getTempDate().split("-");
						if (lastYear == Integer.valueOf(temp[0])
								&& lastMonth == Integer.valueOf(temp[1])
								&& lastMonthDays
								- (firstDayWeek - position - 1) == Integer
								.valueOf(temp[2])) {
							checkTemplature(
									new CustomDate(lastYear, lastMonth,
											lastMonthDays - (firstDayWeek - position - 1))
											, Double.valueOf(datas.get(k).getTempValue()), i,
											j);
							rows[j].cells[i].setHasEvent(Boolean.parseBoolean(datas.get(k).getHasEvent()));
						}
					}
				}
			}
		} else if (position >= (firstDayWeek + currentMonthDays)) {
			// December's trailing cells belong to January of the year after.
			int nextYear = mShowDate.month == 12 ? mShowDate.year + 1 : mShowDate.year;
			int nextMonth = mShowDate.month == 12 ? 1 : mShowDate.month + 1;
			rows[j].cells[i] = new Cell(new CustomDate(nextYear,
					nextMonth, position - firstDayWeek - currentMonthDays + 1), State.NODATA, i, j);
			if (!nextStart) {
				// The first trailing position minus one is the month's last day. If that day is at
				// position 34, lastRow is 34/7 = 4, so row 5 holds only NODRAW cells.
				lastRow = (position - 1) / TOTAL_COL;
				nextStart = true;
			}
			Log.v("test", "position"+position);
			Log.v("test", "lastRow"+lastRow);
			if(j==lastRow){
				if (mShowDate.getYear() > DateUtil.getYear()
						|| (mShowDate.getYear() == DateUtil.getYear() && (mShowDate
								.getMonth() + 1 > DateUtil.getMonth()))) {
					rows[j].cells[i] = new Cell(new CustomDate(nextYear,
							nextMonth, position - firstDayWeek - currentMonthDays + 1), State.UNREACH_DAY, i, j);
				} else {
					if(datas!=null){
						for (int k = 0; k < datas.size(); k++) {
							String[] temp = datas.get(k).getTempDate().split("-");
							if (nextYear == Integer.valueOf(temp[0])
									&& nextMonth == Integer.valueOf(temp[1])
									&& (position - firstDayWeek - currentMonthDays + 1) == Integer
									.valueOf(temp[2])) {
								checkTemplature(
										new CustomDate(nextYear, nextMonth,
												position - firstDayWeek - currentMonthDays + 1)
												, Double.valueOf(datas.get(k).getTempValue()), i,
												j);
								rows[j].cells[i].setHasEvent(Boolean.parseBoolean(datas.get(k).getHasEvent()));
							}
						}
					}
				}
			}else{
				rows[j].cells[i] = new Cell(new CustomDate(nextYear,
						nextMonth, position - firstDayWeek - currentMonthDays + 1), State.NODRAW, i, j);
			}

		}

	}

	/**
	 * Maps a reading to a cell state: -1.0 gives NODATA, 35.0 up to but not including 37.5 (for
	 * example 36.8) gives STATE_NORNAL, and 37.5 or more (for example 38.0) gives STATE_HEIGHT.
	 * Any other value below 35 keeps the existing cell. Each replacement creates a new Cell
	 * without the select and event flags.
	 */
	private void checkTemplature(CustomDate date, double templature,
			int i, int j) {
		if(templature == -1.0){
			rows[j].cells[i] = new Cell(date, State.NODATA, i, j);
		}
		if (templature >= 35.0 && templature < 37.5) {
			rows[j].cells[i] = new Cell(date,
					State.STATE_NORNAL, i, j);
		} else if (templature >= 37.5) {
			rows[j].cells[i] = new Cell(date,
					State.STATE_HEIGHT, i, j);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < TOTAL_ROW; i++) {
			// Rows never filled are skipped.
			if (rows[i] != null) {
				rows[i].drawCells(canvas);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		// Each cell is a square of one seventh of the smaller side. For 700 by 840 that is
		// min(120, 100) = 100, which gives a radius and text size of 33.
		mCellSpace = Math.min(mViewHeight / TOTAL_COL, mViewWidth / TOTAL_COL);
		radius = mCellSpace / 3;
		mTextPaint.setTextSize(mCellSpace / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// Only a press that moved less than touchSlop on both axes counts as a tap. Its cell
			// is taken from the down position; the rows are drawn half a cell lower, under the
			// weekday header.
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
				// With cells of 100, a press at y 260 maps to row (260 - 50) / 100 = 2.
				int col = (int) (mDownX / mCellSpace);
				int row = (int) ((mDownY - mCellSpace / 2) / mCellSpace);
				measureClickCell(col, row);
			}
			break;
		}

		// Always consumes the event, so the view keeps getting the ACTION_UP that follows an
		// ACTION_DOWN.
		return true;
	}

	private void measureClickCell(int col, int row) {
		Log.v("test", row+"行"+col+"列");
		// Only the upper bounds are checked here.
		if (col >= TOTAL_COL || row >= TOTAL_ROW)
			return;
		if (mClickCell != null) {
			rows[mClickCell.j].cells[mClickCell.i] = mClickCell;
		}
		// Cells of a row the month leaves empty are not drawn and take no tap.
		if (rows[row] != null && rows[row].cells[col].state != State.NODRAW) {
			mClickCell = new Cell(rows[row].cells[col].date,
					rows[row].cells[col].state, rows[row].cells[col].i,
					rows[row].cells[col].j);
			CustomDate date = rows[row].cells[col].date;
			// Writes the tapped column into the shared date object as its weekday index, with 0 as
			// the first header column.
			date.week = col;
			// The Calendar keeps the current time of day and replaces only the date, with the
			// month turned back to 0-based. Because curDate is created afterwards, a tap on today
			// still passes the check below.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH,date.getDay() );
			calendar.set(Calendar.MONTH,date.getMonth() - 1 );
			calendar.set(Calendar.YEAR,date.getYear() );
			Date curDate = new Date();
			Date selectDate = calendar.getTime();
			Log.v("test", "今天"+curDate+"选择的日期"+selectDate);
			//只有不晚于当前时间的日期才能点击跳转
			if(curDate.getTime()>=selectDate.getTime()){
				clickMonth = date.getMonth();
				clickDay   = date.getDay();
				clickYear  = date.getYear();
				if (mCellClickListener != null) {
					mCellClickListener.clickDate(date);
				}
			}
			// Rebuilds the grid with the stored data so the new selection ring is drawn; this also
			// calls changeDate on the listener.
			update(CalendarCard.datas);
		}
	}

	/**
	 * Draws the header labels centred at (i + 0.4) cell widths, about half a cell down; each Row
	 * calls it, so the header is drawn again for every row.
	 */
	private void drawDay(Canvas canvas) {
		mTextPaint.setColor(Color.BLACK);
		for (int i = 0; i < days.length; i++) {
			canvas.drawText(days[i],
					(float) ((i + 0.4) * mCellSpace - mTextPaint
							.measureText(days[i]) / 2),
					(float) (0.5 * mCellSpace - mTextPaint.measureText(days[i],
							0, 1) / 2), mTextPaint);
		}
	}

	/**
	 * 左滑日历显示上个月
	 */
	public void leftSlide(List<Temperature> datas) {
		// Wraps January back to December of the year before, for example January 2024 to December
		// 2023.
		if (mShowDate.month == 1) {
			mShowDate.month = 12;
			mShowDate.year -= 1;
		} else {
			mShowDate.month -= 1;
		}
		update(datas);
	}

	/**
	 * 右滑日历显示下个月
	 */
	public void rightSlide(List<Temperature> datas) {
		if (mShowDate.month == 12) {
			mShowDate.month = 1;
			mShowDate.year += 1;
		} else {
			mShowDate.month += 1;
		}
		update(datas);
	}

	/**
	 * 更新要显示的日历单元格
	 */
	public void update(List<Temperature> datas) {
		// Stored statically so that later taps can rebuild with the same records.
		CalendarCard.datas = datas;
		fillDate(datas);
	}

	/**
	 * NODRAW cells show nothing, NODATA shows a grey-style circle, UNREACH_DAY shows only brown
	 * text, and the last two show normal and high-temperature circles.
	 */
	enum State {
		NODRAW, NODATA, UNREACH_DAY, STATE_HEIGHT, STATE_NORNAL
	}

	class Row {
		public Cell[] cells = new Cell[TOTAL_COL];
		public int j;

		Row(int j) {
			this.j = j;
		}

		public void drawCells(Canvas canvas) {
			drawDay(canvas);
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}
	}

	/**
	 * One grid cell, with i as its column and j as its row.
	 */
	class Cell {
		public CustomDate date;
		public int i, j;
		public State state;
		public boolean select;
		public boolean hasEvent;

		public void setHasEvent(boolean hasEvent) {
			this.hasEvent = hasEvent;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public Cell(CustomDate date, State state, int i, int j) {
			super();
			this.date = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}

		public void drawSelf(Canvas canvas) {
			// Vertical offset added to every circle and number, from the width of a header
			// character.
			float startHeight = (float) (0.7 * mCellSpace - mTextPaint
					.measureText(days[i], 0, 1) / 2);
			switch (state) {
			case NODATA:
				mTextPaint.setColor(Color.WHITE);
				// Circle centres lie at ((i + 0.4), (j + 0.5)) cell widths plus startHeight; with
				// cells of 100, column 2 row 1 is at x 240, y 150 + startHeight.
				canvas.drawCircle((float) (mCellSpace * (i + 0.4)),
						(float) ((j + 0.5) * mCellSpace) + startHeight, radius,
						mCirclePaintNodata);
				break;
			case UNREACH_DAY:
				mTextPaint.setColor(getResources().getColor(
						R.color.TextColor_dark_brown));
				break;
			case STATE_HEIGHT:
				mTextPaint.setColor(Color.WHITE);
				canvas.drawCircle((float) (mCellSpace * (i + 0.4)),
						(float) ((j + 0.5) * mCellSpace) + startHeight, radius,
						mCirclePaintHigh);
				break;
			case STATE_NORNAL:
				mTextPaint.setColor(Color.WHITE);
				canvas.drawCircle((float) (mCellSpace * (i + 0.4)),
						(float) ((j + 0.5) * mCellSpace) + startHeight, radius,
						mCirclePaintNormal);
				break;
			case NODRAW:
				break;
			default:
				break;
			}
			// The selection circle is painted over any state circle at the same centre.
			if(select){
				mTextPaint.setColor(Color.WHITE);
				canvas.drawCircle((float) (mCellSpace * (i + 0.4)),
						(float) ((j + 0.5) * mCellSpace) + startHeight, radius,
						mCirclePaintSelect);
			}
			if(hasEvent){
				// Small event dot, one sixth of the radius, placed 10 pixels below the circle's
				// lower edge.
				canvas.drawCircle((float) (mCellSpace * (i + 0.4)),
						(float) ((j + 0.5) * mCellSpace) + startHeight + radius + 10, radius/6,
						mCirclePaintHaveEvent);
			}
			// Text is drawn last so it sits on top of the circles, in the colour that the state or
			// selection set.
			if (state != State.NODRAW){
				String content = date.day + "";
	            canvas.drawText(content,
	            		(float) ((i + 0.4) * mCellSpace - mTextPaint
	    						.measureText(content) / 2),
	            		(float)(((j + 0.7) * mCellSpace) - mTextPaint.measureText(content, 0, 1) / 2) + startHeight
	                    , mTextPaint);
			}
				
		}
	}

	/**
	 * clickDate is called only for a tapped date that is not later than now; changeDate is called
	 * after every rebuild.
	 */
	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

}
