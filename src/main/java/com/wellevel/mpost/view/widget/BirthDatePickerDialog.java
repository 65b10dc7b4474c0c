package com.wellevel.mpost.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.wellevel.mpost.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Provides Birth Date Pic Dialog
 * 
 * 
 */
public class BirthDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
    DatePicker.OnDateChangedListener {

  /**
   * The Interface BirthDateListener.
   */
  public interface BirthDateListener {
    /**
     * Called when the user is done.
     * 
     * @param view
     *          the date date picker attached
     * @param year
     *          The year that was set
     * @param monthOfYear
     *          The month that was set (0-11) like java.util.Calendar
     * @param dayOfMonth
     *          The day of the month that was set.
     */
    void onDateConfirmed(DatePicker view, int year, int monthOfYear, int dayOfMonth);
  }

  private Context            context;
  private boolean            hideDay = false;

  private final BirthDateListener callback;
  private final Calendar          calendar;
  private final DatePicker        datePicker;

  /**
   * Instantiates a new date picker dialog.
   * 
   * @param context
   *          the context
   * @param callback
   *          the callback
   * @param year
   *          the year
   * @param monthOfYear
   *          the month of year
   * @param dayOfMonth
   *          the day of month
   * @param noDay
   *          the no day
   */
  public BirthDatePickerDialog(final Context context, final BirthDateListener callback, final int year,
      final int monthOfYear, final int dayOfMonth, final boolean noDay) {
    // Theme 0 leaves the choice of theme to AlertDialog.
    this(context, 0, callback, year, monthOfYear, dayOfMonth, noDay);
  }

  /**
   * Instantiates a new date picker dialog.
   * 
   * @param context
   *          the context
   * @param theme
   *          the theme
   * @param callBack
   *          the call back
   * @param year
   *          the year
   * @param monthOfYear
   *          the month of year
   * @param dayOfMonth
   *          the day of month
   * @param noDay
   *          the no day
   */
  public BirthDatePickerDialog(final Context context, final int theme,
      final BirthDateListener callBack, final int year, final int monthOfYear,
      final int dayOfMonth, final boolean noDay) {
    super(context, theme);
    this.context = context;
    callback = callBack;

    calendar = Calendar.getInstance();
    // Inflating with the dialog's own context makes the picker take the dialog theme rather than
    // the caller's.
    final Context themeContext = getContext();

    setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), this);
    setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new AlertDialog.OnClickListener() {
      @Override
      public void onClick(final DialogInterface pDialog, final int which) {
        pDialog.dismiss();
      }
    });
    setIcon(0);

    final LayoutInflater inflater = (LayoutInflater) themeContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.date_picker_dialog, null);
    setView(view);
    datePicker = (DatePicker) view.findViewById(R.id.datePicker);
    datePicker.init(year, monthOfYear, dayOfMonth, this);
    // Must be set before updateTitle, which picks the title format from it.
    this.hideDay = noDay;
    updateTitle(year, monthOfYear, dayOfMonth);
    if (this.hideDay) {
      // From Lollipop the day column is found by the platform's internal "day" id; if the id or
      // the view is absent, the day column stays visible.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int daySpinnerId = Resources.getSystem()
            .getIdentifier("day", "id", "android");
        if (daySpinnerId != 0) {
          View daySpinner = datePicker.findViewById(daySpinnerId);
          if (daySpinner != null) {
            daySpinner.setVisibility(View.GONE);
          }
        }
      } else {
        try {
          // Older pickers are reached by reflection on the field names; any failure is swallowed
          // and leaves the day column visible.
          Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
          for (Field datePickerField : datePickerfFields) {
            if (datePickerField.getName().equals("mDayPicker") || datePickerField.getName().equals("mDaySpinner")) {
              datePickerField.setAccessible(true);
              Object dayPicker = new Object();
              dayPicker = datePickerField.get(datePicker);
              ((View) dayPicker).setVisibility(View.GONE);
            }
          }
        } catch (Exception ex) {
        }
      }

    }
  }

  /**
   * On confirmation of the event notifies the listener about the pick
   * 
   * @see BirthDateListener#onDateConfirmed(DatePicker, int, int, int)
   */
  private void notifyDateSet() {
    if (callback != null) {
      // Clearing focus lets a value still being typed into a spinner field be applied before the
      // date is read.
      datePicker.clearFocus();
      callback.onDateConfirmed(datePicker, datePicker.getYear(), datePicker.getMonth(),
          datePicker.getDayOfMonth());
    }
  }

  /**
   * Updates the title of the widget.
   * 
   * @param year
   *          the year
   * @param month
   *          the month of year
   * @param day
   *          the day of month
   */
  private void updateTitle(final int year, final int month, final int day) {

    // Month is 0-11, so 1990, 4, 15 sets 15 May 1990. With hideDay the title shows only month and
    // year.
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    setTitle(hideDay ? DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY
            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH) :

        DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));

  }

  /**
   * Quickly update the default values of the picker.
   * 
   * @param year
   *          the year
   * @param monthOfYear
   *          the month of year
   * @param dayOfMonth
   *          the day of month
   */
  public void setDate(final int year, final int monthOfYear, final int dayOfMonth) {
    // The picker calls onDateChanged when the date differs, which refreshes the title.
    datePicker.updateDate(year, monthOfYear, dayOfMonth);
  }

  /*
   * (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Only the positive button reaches this listener; the negative button has its own listener
    // that just dismisses.
    notifyDateSet();
  }

  /*
   * (non-Javadoc)
   * @see android.widget.DatePicker.OnDateChangedListener#onDateChanged(android.widget.DatePicker,
   * int, int, int)
   */
  @Override
  public void onDateChanged(final DatePicker view, final int year, final int monthOfYear,
      final int dayOfMonth) {
    // Re-initialising with the same values keeps this dialog registered as the listener.
    datePicker.init(year, monthOfYear, dayOfMonth, this);
    updateTitle(year, monthOfYear, dayOfMonth);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Dialog#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  public void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Keys must match those written in onSaveInstanceState; a missing key reads as 0.
    final int year = savedInstanceState.getInt("year");
    final int month = savedInstanceState.getInt("month");
    final int day = savedInstanceState.getInt("day");
    datePicker.init(year, month, day, this);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Dialog#onSaveInstanceState()
   */
  @Override
  public Bundle onSaveInstanceState() {
    final Bundle state = super.onSaveInstanceState();
    state.putInt("year", datePicker.getYear());
    state.putInt("month", datePicker.getMonth());
    state.putInt("day", datePicker.getDayOfMonth());
    return state;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Dialog#onStop()
   */
  @Override
  protected void onStop() {
    // Every stop reports the current date, including after Cancel or back. After Confirm the
    // listener is therefore called a second time.
    notifyDateSet();
    super.onStop();
  }

}
