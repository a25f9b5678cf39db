package com.torvovan.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。SimpleDateFormat 不是线程安全的，所以每次调用都新建一个。
 */
public class DateUtils {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_TIME = "HH:mm:ss";

    /**
     * Patterns tried in order when a date string is parsed.
     */
    private static final String[] PARSE_PATTERNS = {FORMAT_DATE_TIME, "yyyy-MM-dd HH:mm", FORMAT_DATE};

    private static final long MINUTE_MS = 60 * 1000L;

    public interface DatePickCallback {
        void onDatePicked(String result);
    }

    public interface DateDismissListener {
        void onDismiss();
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowDateTime() {
        return formatter(FORMAT_DATE_TIME).format(new Date());
    }

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getNowDate() {
        return formatter(FORMAT_DATE).format(new Date());
    }

    /**
     * 当前时刻 HH:mm:ss
     */
    public static String currentTime() {
        return formatTime(new Date());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (text after a matched
     * prefix, such as milliseconds, is ignored). Returns null when nothing matches.
     */
    public static Date parseDateTime(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        String text = src.trim();
        for (String pattern : PARSE_PATTERNS) {
            Date date = formatter(pattern).parse(text, new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * Reformats a date string with the given pattern; "" when it cannot be parsed. For example
     * ("2024-05-01 13:30:00", "MM-dd HH:mm") gives "05-01 13:30".
     */
    public static String formatDateTime(String src, String pattern) {
        Date date = parseDateTime(src);
        if (date == null || TextUtils.isEmpty(pattern)) {
            return "";
        }
        return formatter(pattern).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss, "" for null.
     */
    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }
        return formatter(FORMAT_DATE_TIME).format(date);
    }

    /**
     * HH:mm:ss, "" for null.
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        return formatter(FORMAT_TIME).format(date);
    }

    /**
     * Minutes from {@code from} to {@code to} (to - from); 0 when either cannot be parsed.
     */
    public static long minutesBetween(String from, String to) {
        Date fromDate = parseDateTime(from);
        Date toDate = parseDateTime(to);
        if (fromDate == null || toDate == null) {
            return 0;
        }
        return (toDate.getTime() - fromDate.getTime()) / MINUTE_MS;
    }

    /**
     * Minutes of a - b; 0 when either cannot be parsed.
     */
    public static long getTimeDiff(String a, String b) {
        return minutesBetween(b, a);
    }

    public static void showDatePicker(Context context, TextView textView,
                                      DatePickCallback callback, DateDismissListener dismissListener) {
        showDatePicker(context, textView, null, callback, dismissListener);
    }

    /**
     * Opens a date picker on the date shown in textView (today when it shows none). A picked date
     * is written to textView as yyyy-MM-dd and handed to callback. The negative button (text
     * hint, or the default one when hint is empty) and cancelling call dismissListener.
     */
    public static void showDatePicker(Context context, final TextView textView, String hint,
                                      final DatePickCallback callback, final DateDismissListener dismissListener) {
        Calendar calendar = Calendar.getInstance();
        Date shown = textView == null ? null : parseDateTime(textView.getText().toString());
        if (shown != null) {
            calendar.setTime(shown);
        }

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (textView != null) {
                    textView.setText(date);
                }
                if (callback != null) {
                    callback.onDatePicked(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The default negative button cancels the dialog, which ends in this listener. A button
        // with its own text calls the listener itself and then only dismisses, so each path
        // reports once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        if (!TextUtils.isEmpty(hint)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
        dialog.show();
    }
}
