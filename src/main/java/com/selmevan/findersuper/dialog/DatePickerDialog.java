/*
 * Shows a DatePicker as the custom content of a ContentDialog, starting at a given time. The
 * chosen date goes to the supplied listener when the negative-slot button is pressed, while the
 * positive-slot button gets only the default listener.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;

import java.util.Calendar;

public final class DatePickerDialog extends ContentDialog {

    //成员变量
    private DatePicker datePicker;

    //构造函数
    public DatePickerDialog(Context context, DatePicker.OnDateChangedListener listener
            , long timeInMillis) {
        super(context, AppConfig.darkTheme ? R.style.s : R.style.r, -1, null);
        Calendar calendar = Calendar.getInstance();
        // The start time is used only within 0 to 4133951999999, the same bounds given to the
        // picker below; outside them the calendar keeps the current time.
        if (timeInMillis >= 0) {
            if (timeInMillis <= 4133951999999L) {
                calendar.setTimeInMillis(timeInMillis);
            }
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        datePicker = (DatePicker) inflater
                .inflate(R.layout.o, null, false);
        // The null change listener means scrolling reports nothing and the date goes out only from
        // the button. Calendar.MONTH and DatePicker months are both zero-based, so the value
        // passes through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setMinDate(0);
        datePicker.setMaxDate(4133951999999L);
        setContent(datePicker);
        setNegativeButton(context.getString(R.string.zw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reads the picker's current year, month and day for the
                // listener.
                dismiss();
                if (listener == null) {
                    return;
                }
                if (datePicker == null) {
                    return;
                }
                listener.onDateChanged(datePicker, datePicker.getYear()
                        , datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);
    }
}
