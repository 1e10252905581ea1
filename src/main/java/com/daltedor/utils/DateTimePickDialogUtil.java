/*
 * Both public dialogs go through show() and differ only in layout and in the pattern used to write
 * the pick. setType sets the activity, the kind and the other end's text, and that text is parsed
 * with DateUtils on OK. An end at or before the start is refused with a toast. A start at or after
 * the end clears the end view.
 */
package com.daltedor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltedor.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a service time and writes it as text into the given TextView, in the form DateUtils
 * reads. Type 1 is a start, whose other time is the end shown in the view given to setView; type
 * 2 is an end, whose other time is the start.
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private int type = 1;
	private String otherTime;
	private TextView endView;

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	public void setType(Activity activity, int type, String otherTime) {
		this.activity = activity;
		this.type = type;
		this.otherTime = otherTime;
	}

	public void setView(TextView endView) {
		this.endView = endView;
	}

	/** A date and a time. */
	public AlertDialog dateTimePicKDialog(TextView textView) {
		return show(textView, R.layout.common_datetime, DateUtils.DATE_TIME);
	}

	/** A date alone. */
	public AlertDialog dateTimePicKDialog1(TextView textView) {
		return show(textView, R.layout.common_datetime1, DateUtils.DATE);
	}

	private AlertDialog show(final TextView textView, int layout, final String pattern) {
		View view = View.inflate(activity, layout, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// The date-only layout has no TimePicker, so hour and minute are taken as 0 and a picked
		// date means its midnight.
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
		}
		return new AlertDialog.Builder(activity).setTitle("请选择时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// DatePicker months are zero-based like Calendar's, so they pass straight
						// through. Seconds and milliseconds are zeroed so the pick compares
						// exactly with parsed text, which carries neither.
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker == null ? 0 : timePicker.getCurrentHour(),
								timePicker == null ? 0 : timePicker.getCurrentMinute(), 0);
						picked.set(Calendar.MILLISECOND, 0);
						// Other text that parses to 0, empty or not, turns both checks off.
						// Example for type 2 with a start of 10:00 the same day: 10:00 is refused
						// and 10:01 is written.
						long other = TextUtils.isEmpty(otherTime) ? 0 : DateUtils.getStringToDate(otherTime);
						if (type == 2 && other != 0 && picked.getTimeInMillis() <= other) {
							Toast.makeText(activity, "结束时间需晚于开始时间", Toast.LENGTH_SHORT).show();
							return;
						}
						textView.setText(new SimpleDateFormat(pattern, Locale.CHINA).format(picked.getTime()));
						if (type == 1 && endView != null && other != 0 && picked.getTimeInMillis() >= other) {
							endView.setText("");
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
