/*
 * Shows a date and a time taken from one Calendar, lets the user step that value by day, hour or
 * minute, pick one of four DateFormat styles, and sends the shown text or fixed key codes to a
 * KeyboardAppListener. A live mode runs a java.util.Timer that fires each second and posts to a
 * Handler, which reloads the calendar with the current time. Any manual step cancels that timer
 * and switches the now icon off; the now button turns live mode back on. Every change ends in
 * updateCalendar, which formats the calendar into the date and time buttons using the style stored
 * in format. The constructor inflates the layout, derives four colors from the theme, tints the
 * views and wires the listeners; detaching cancels the timer and attaching restarts it if live
 * mode was on.
 */
package com.veldaro.pastelkeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardThemeColor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DateTimeApp extends KeyboardApp {

    /**
     * The date and time being shown and edited; stepping buttons change it in place, while each
     * live tick replaces it with a fresh Calendar.getInstance().
     */
    private Calendar calendar;
    private KeyboardThemeColor mKeyboardTheme;
    private KeyboardAppListener mListener;
    private Context mContext;

    /**
     * Chooses which calendar field updateTime steps.
     */
    private enum Time{
        HOUR,
        MINUTE
    }

    /**
     * Kind of text the last date or time click inserted: -1 before any insert, 0 after a date
     * click, 1 after a time click. It decides the boolean passed to keyboardAppEditText.
     */
    private int currentTextType;
    /**
     * View id of the last clicked format button, compared against R.id values in updateCalendar.
     * It keeps Java's default 0 until the first format click, so the default branch there applies.
     */
    private int format;
    /**
     * Non-null only while live mode is ticking; set to null wherever it is cancelled, so null
     * checks tell whether a tick thread is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Button currentButtonFormat;
    /**
     * Last date or time string sent to the listener; backspace, enter and space set it back to
     * null.
     */
    private String currentText;
    /**
     * True while live mode is on. It stays true across detach so onAttachedToWindow can restart
     * the timer, and it guards setToCurrentTime against starting a second timer.
     */
    private boolean isCurrentDateTime;

    static final String TAG = "DateTimeApp";

    /**
     * Colors for the date and time controls; selected and unselected elements swap these two.
     */
    private int buttonBackgroundColor;
    private int buttonIconColor;
    /**
     * Colors for the backspace, enter and space buttons and the dividers.
     */
    private int buttonCommandBackgroundColor;
    private int buttonCommandIconColor;

    private LinearLayout dateFormatBar;
    private ConstraintLayout dateFullBar;
    private ConstraintLayout dateLongBar;
    private ConstraintLayout dateMediumBar;
    private ConstraintLayout dateShortBar;
    private Button buttonFullDateFormat;
    private Button buttonLongDateFormat;
    private Button buttonMediumDateFormat;
    private Button buttonShortDateFormat;
    private ConstraintLayout topDateBar;

    private ConstraintLayout dateBar;
    private ConstraintLayout dateUpBar;
    private ConstraintLayout dateDownBar;
    private Button buttonDate;
    private ImageButton imageButtonDateUp;
    private ImageButton imageButtonDateDown;

    private ConstraintLayout bottomTimeBar;
    private ConstraintLayout timeBar;
    private ConstraintLayout hourChangeBar;
    private ConstraintLayout minuteChangeBar;
    private Button buttonTime;
    private ImageButton imageButtonHourUp;
    private ImageButton imageButtonHourDown;
    private ImageButton imageButtonMinuteUp;
    private ImageButton imageButtonMinuteDown;
    private TextView hourLabelTextView;
    private TextView minuteLabelTextView;

    private ImageView imageBackSpace;
    private ImageView imageSpace;
    private ImageView imageEnter;

    private ConstraintLayout layoutBar;
    private ConstraintLayout buttonBackSpace;
    private ConstraintLayout buttonEnter;
    private ConstraintLayout buttonSpace;
    private ImageButton imageButtonCurrentTime;
    private View divider2;
    private View divider3;

    public DateTimeApp(Context context, int viewHeight, KeyboardThemeColor keyboardTheme, KeyboardAppListener listener) {
        super(context);
        // The panel fills the width and takes the height the caller passes in.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,viewHeight));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root and attach set to true adds the layout as a child of this
        // view, so the views below are found inside it.
        View dateTimeView = inflater.inflate(R.layout.layout_datetime_app,this,true);

        this.mKeyboardTheme = keyboardTheme;
        this.mListener = listener;
        this.mContext = context;

        Helper.setBackgroundWithTheme(context, keyboardTheme, dateTimeView);

        calendar = Calendar.getInstance();
        // No insert has happened yet, so the first date or time click takes the false branch.
        currentTextType = -1;

        dateFormatBar = dateTimeView.findViewById(R.id.formatbar_group_layout);

        dateFullBar = dateTimeView.findViewById(R.id.button_full_bar);
        dateLongBar = dateTimeView.findViewById(R.id.button_long_bar);
        dateMediumBar = dateTimeView.findViewById(R.id.button_medium_bar);
        dateShortBar = dateTimeView.findViewById(R.id.button_short_bar);
        buttonFullDateFormat = dateTimeView.findViewById(R.id.button_full);
        buttonLongDateFormat = dateTimeView.findViewById(R.id.button_long);
        buttonMediumDateFormat = dateTimeView.findViewById(R.id.button_medium);
        buttonShortDateFormat = dateTimeView.findViewById(R.id.button_short);
        topDateBar = dateTimeView.findViewById(R.id.top_date_bar);

        dateBar = dateTimeView.findViewById(R.id.date_bar);
        dateUpBar = dateTimeView.findViewById(R.id.date_up_bar);
        dateDownBar = dateTimeView.findViewById(R.id.date_down_bar);
        buttonDate = dateTimeView.findViewById(R.id.button_date);
        imageButtonDateUp = dateTimeView.findViewById(R.id.button_date_up);
        imageButtonDateDown = dateTimeView.findViewById(R.id.button_date_down);

        bottomTimeBar = dateTimeView.findViewById(R.id.bottom_time_bar);
        timeBar = dateTimeView.findViewById(R.id.time_bar);
        hourChangeBar = dateTimeView.findViewById(R.id.hour_change_bar);
        minuteChangeBar = dateTimeView.findViewById(R.id.miniute_change_bar);
        buttonTime = dateTimeView.findViewById(R.id.button_time);
        imageButtonHourUp = dateTimeView.findViewById(R.id.button_hour_increase);
        imageButtonHourDown = dateTimeView.findViewById(R.id.button_hour_decrease);
        imageButtonMinuteUp = dateTimeView.findViewById(R.id.button_minute_up);
        imageButtonMinuteDown = dateTimeView.findViewById(R.id.button_minute_down);
        hourLabelTextView = dateTimeView.findViewById(R.id.text_hours_label);
        minuteLabelTextView = dateTimeView.findViewById(R.id.text_minute_label);

        imageBackSpace = dateTimeView.findViewById(R.id.image_backspace);
        imageSpace = dateTimeView.findViewById(R.id.image_space);
        imageEnter = dateTimeView.findViewById(R.id.image_enter);

        layoutBar = dateTimeView.findViewById(R.id.layout_bar);
        buttonBackSpace = dateTimeView.findViewById(R.id.button_backspace);
        buttonEnter = dateTimeView.findViewById(R.id.button_enter);
        buttonSpace = dateTimeView.findViewById(R.id.button_space);
        imageButtonCurrentTime = dateTimeView.findViewById(R.id.button_currenttime);
        divider2 = dateTimeView.findViewById(R.id.divider2);
        divider3 = dateTimeView.findViewById(R.id.divider3);

        // With a shift RGB background the command buttons use the theme's shift colors; otherwise
        // they use the default text color as background and the default color as icon, the reverse
        // of the button colors chosen below.
        if(keyboardTheme.isButtonShiftRgbBackground()) {
            buttonCommandBackgroundColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
        }else{
            buttonCommandBackgroundColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getDefaultColorDrawable().getColor();
        }
        // A theme without a default color takes the button colors; otherwise the default color
        // becomes the background and the default text color the icon.
        if(keyboardTheme.getDefaultColor() == null) {
            buttonBackgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }else{
            buttonBackgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        isCurrentDateTime = false;

        // Starts live mode at once. The first tick is posted to the handler rather than run
        // inline, so the date and time labels are filled after the constructor returns.
        setToCurrentTime();

        dateFormatBar.getBackground().setTint(buttonBackgroundColor);

        topDateBar.getBackground().setTint(buttonBackgroundColor);
        // Unselected format chips get the inverse scheme: icon color behind, background color as
        // text.
        dateFullBar.getBackground().setTint(buttonIconColor);
        buttonFullDateFormat.setTextColor(buttonBackgroundColor);
        dateLongBar.setBackgroundColor(buttonIconColor);
        buttonLongDateFormat.setTextColor(buttonBackgroundColor);
        dateMediumBar.setBackgroundColor(buttonIconColor);
        buttonMediumDateFormat.setTextColor(buttonBackgroundColor);
        dateShortBar.getBackground().setTint(buttonIconColor);
        buttonShortDateFormat.setTextColor(buttonBackgroundColor);
        // Marks the short chip as selected, which matches the default branch of updateCalendar
        // that applies while format is still 0.
        updateClickFormatButton(buttonShortDateFormat);

        dateBar.getBackground().setTint(buttonBackgroundColor);
        buttonDate.setTextColor(buttonIconColor);
        dateUpBar.setBackgroundColor(buttonIconColor);
        imageButtonDateUp.getDrawable().setTint(buttonBackgroundColor);
        // The wrapped drawable is tinted and then set back as the background, since on older
        // platform versions DrawableCompat.wrap can return a new wrapper object whose tint shows
        // only once it is attached to the view.
        Drawable wrappedDrawableDateUp = DrawableCompat.wrap(dateDownBar.getBackground());
        wrappedDrawableDateUp.setTint(buttonIconColor);
        dateDownBar.setBackground(wrappedDrawableDateUp);
        imageButtonDateDown.getDrawable().setTint(buttonBackgroundColor);

        bottomTimeBar.getBackground().setTint(buttonBackgroundColor);
        timeBar.getBackground().setTint(buttonBackgroundColor);
        buttonTime.setTextColor(buttonIconColor);
        hourChangeBar.setBackgroundColor(buttonIconColor);
        hourLabelTextView.setTextColor(buttonBackgroundColor);
        imageButtonHourUp.getDrawable().setTint(buttonBackgroundColor);
        imageButtonHourDown.getDrawable().setTint(buttonBackgroundColor);
        Drawable wrappedDrawableTime2 = DrawableCompat.wrap(minuteChangeBar.getBackground());
        wrappedDrawableTime2.setTint(buttonIconColor);
        minuteChangeBar.setBackground(wrappedDrawableTime2);
        imageButtonMinuteUp.getDrawable().setTint(buttonBackgroundColor);
        minuteLabelTextView.setTextColor(buttonBackgroundColor);
        imageButtonMinuteDown.getDrawable().setTint(buttonBackgroundColor);

        buttonBackSpace.setBackgroundColor(buttonCommandBackgroundColor);
        buttonEnter.setBackgroundColor(buttonCommandBackgroundColor);
        buttonSpace.setBackgroundColor(buttonCommandBackgroundColor);

        layoutBar.setBackgroundColor(buttonBackgroundColor);
        imageSpace.getDrawable().setTint(buttonCommandIconColor);
        imageEnter.getDrawable().setTint(buttonCommandIconColor);
        imageBackSpace.getDrawable().setTint(buttonCommandIconColor);
        divider2.setBackgroundColor(buttonCommandIconColor);
        divider3.setBackgroundColor(buttonCommandIconColor);

        buttonFullDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the clicked button's own id; updateCalendar matches it against
                // R.id.button_full to choose DateFormat.FULL for both labels.
                format = view.getId();
                updateCalendar();
                updateClickFormatButton(buttonFullDateFormat);
            }
        });
        buttonLongDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                format = view.getId();
                updateCalendar();
                updateClickFormatButton(buttonLongDateFormat);
            }
        });
        buttonMediumDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                format = view.getId();
                updateCalendar();
                updateClickFormatButton(buttonMediumDateFormat);
            }
        });
        buttonShortDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                format = view.getId();
                updateCalendar();
                updateClickFormatButton(buttonShortDateFormat);
            }
        });

        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A trailing space is appended so the inserted date is separated from whatever is
                // typed next.
                String display = buttonDate.getText().toString() + " ";
                // Passes false when the previous insert was not a date, for example the first
                // click or one after a time click, and then records date as the last type. A
                // second date click in a row passes true.
                if (currentTextType != 0) {
                    mListener.keyboardAppEditText(false, display);
                    currentTextType = 0;
                    currentText = display;
                } else {
                    mListener.keyboardAppEditText(true, display);
                    currentText = display;
                }
            }
        });

        // Holding this button steps forward one day on ACTION_DOWN, again after 500 ms, then every
        // 100 ms until release. For example, a one-second hold gives steps at 0, 500, 600, 700,
        // 800, 900 and 1000 ms, which is seven days.
        imageButtonDateUp.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateDate(true);
                        // A non-null handler means a repeat is already scheduled, so only the
                        // single step above is applied and no second repeat starts.
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(increaseDate, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // An UP or CANCEL with no running repeat has nothing to cancel.
                        if (handler == null) return true;
                        // Removing the pending runnable ends the repeat, because each run
                        // schedules the next one; clearing handler lets the next ACTION_DOWN start
                        // a new repeat.
                        handler.removeCallbacks(increaseDate);
                        handler = null;
                    }
                }
                // Returning false leaves the event to the button's own touch handling as well.
                return false;
            }

            // Re-posts itself through the listener's handler field and stops only when ACTION_UP or
            // ACTION_CANCEL removes it.
            Runnable increaseDate = new Runnable() {
                @Override public void run() {
                    updateDate(true);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Same press-and-hold pattern as the day-up button, stepping one day back.
        imageButtonDateDown.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateDate(false);
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(decreaseDate, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (handler == null) return true;
                        handler.removeCallbacks(decreaseDate);
                        handler = null;
                    }
                }
                return false;
            }

            Runnable decreaseDate = new Runnable() {
                @Override public void run() {
                    updateDate(false);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Same insert rule as the date button, using type 1; a date click in between makes the
        // next time click pass false again.
        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String display = buttonTime.getText().toString() + " ";
                if (currentTextType != 1) {
                    mListener.keyboardAppEditText(false, display);
                    currentTextType = 1;
                    currentText = display;
                } else {
                    mListener.keyboardAppEditText(true, display);
                    currentText = display;
                }
            }
        });

        // Press-and-hold steps the hour forward with the same 500 ms then 100 ms timing. Because
        // Calendar.add carries into larger fields, 23:30 plus one hour becomes 00:30 on the next
        // day and the date label changes as well.
        imageButtonHourUp.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateTime(true, Time.HOUR);
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(increaseHour, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (handler == null) return true;
                        handler.removeCallbacks(increaseHour);
                        handler = null;
                    }
                }
                return false;
            }

            Runnable increaseHour = new Runnable() {
                @Override public void run() {
                    updateTime(true, Time.HOUR);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Hold to step the hour back; 00:15 minus one hour becomes 23:15 on the previous day.
        imageButtonHourDown.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateTime(false, Time.HOUR);
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(decreaseHour, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (handler == null) return true;
                        handler.removeCallbacks(decreaseHour);
                        handler = null;
                    }
                }
                return false;
            }

            Runnable decreaseHour = new Runnable() {
                @Override public void run() {
                    updateTime(false, Time.HOUR);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Hold to step the minute forward; 10:59 plus one minute becomes 11:00.
        imageButtonMinuteUp.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateTime(true, Time.MINUTE);
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(increaseMinute, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (handler == null) return true;
                        handler.removeCallbacks(increaseMinute);
                        handler = null;
                    }
                }
                return false;
            }

            Runnable increaseMinute = new Runnable() {
                @Override public void run() {
                    updateTime(true, Time.MINUTE);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Hold to step the minute back; 00:00 minus one minute becomes 23:59 on the previous day.
        imageButtonMinuteDown.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        updateTime(false, Time.MINUTE);
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(decreaseMinute, 500);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (handler == null) return true;
                        handler.removeCallbacks(decreaseMinute);
                        handler = null;
                    }
                }
                return false;
            }

            Runnable decreaseMinute = new Runnable() {
                @Override public void run() {
                    updateTime(false, Time.MINUTE);
                    handler.postDelayed(this, 100);
                }
            };
        });

        // Turns live mode back on; nothing happens if it is already on.
        imageButtonCurrentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setToCurrentTime();
            }
        });

        // Passes an empty string to keyboardAppSelectedText, then sends key code -5 for the
        // backspace image, and forgets the last inserted string.
        imageBackSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.keyboardAppSelectedText("");
                mListener.keyboardAppSentKeyCode(-5);
                currentText = null;
            }
        });

        // Same sequence as backspace, sending key code -4 for the enter image.
        imageEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.keyboardAppSelectedText("");
                mListener.keyboardAppSentKeyCode(-4);
                currentText = null;
            }
        });

        // Same sequence, sending 32, the character code of a space.
        imageSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.keyboardAppSelectedText("");
                mListener.keyboardAppSentKeyCode(32);
                currentText = null;
            }
        });
    }

    /**
     * Moves the selected look from the previously selected format chip to the given one: the old
     * chip's parent goes back to the icon color with background-colored text, and the new chip's
     * parent gets the background color with icon-colored text. Each button's parent must be a
     * ConstraintLayout for the cast to hold. On the first call there is no previous chip, so only
     * the new one is styled.
     */
    private void updateClickFormatButton(Button button) {
        if(currentButtonFormat != null){
            ConstraintLayout parent = (ConstraintLayout) currentButtonFormat.getParent();
            // Parents with a background drawable are tinted so their shape is kept; parents
            // without one get a plain color fill.
            if(parent.getBackground() != null) {
                parent.getBackground().setTint(buttonIconColor);
            }else{
                parent.setBackgroundColor(buttonIconColor);
            }
            currentButtonFormat.setTextColor(buttonBackgroundColor);
        }
        currentButtonFormat = button;
        ConstraintLayout parent = (ConstraintLayout) currentButtonFormat.getParent();
        if (parent.getBackground() != null) {
            parent.getBackground().setTint(buttonBackgroundColor);
        }else{
            parent.setBackgroundColor(buttonBackgroundColor);
        }
        currentButtonFormat.setTextColor(buttonIconColor);
    }

    /**
     * Moves the calendar one day forward or back; Calendar.add carries across months and years, so
     * 31 December plus one day becomes 1 January of the next year.
     */
    private void updateDate(boolean increase) {
        if (increase) {
            calendar.add(Calendar.DATE, 1);
        } else {
            calendar.add(Calendar.DATE, -1);
        }
        // A manual change ends live mode; without cancelling the timer, the next tick would
        // overwrite the edited value with the current time.
        isCurrentDateTime = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Setting a new image replaces the drawable, so the tint is applied again to the new one.
        imageButtonCurrentTime.setImageResource(R.drawable.ic_now_off);
        imageButtonCurrentTime.getDrawable().setTint(buttonIconColor);
        updateCalendar();
    }

    /**
     * Steps the hour or minute by one and then leaves live mode the same way updateDate does.
     */
    private void updateTime(boolean increase, Time timeType){

        switch (timeType){
            case HOUR:
                if(increase){
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }else{
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                }
                break;
            case MINUTE:
                if(increase){
                    calendar.add(Calendar.MINUTE, 1);
                }else{
                    calendar.add(Calendar.MINUTE, -1);
                }
                break;
        }

        isCurrentDateTime = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        imageButtonCurrentTime.setImageResource(R.drawable.ic_now_off);
        imageButtonCurrentTime.getDrawable().setTint(buttonIconColor);
        updateCalendar();
    }

    /**
     * Starts live mode only when it is off, which keeps a repeated tap on the now button from
     * starting a second timer.
     */
    private void setToCurrentTime() {
        if (!isCurrentDateTime) {
            isCurrentDateTime = true;
            // The handler is tied to the looper of the thread running this method, so each tick's
            // work runs on that thread rather than on the Timer thread.
            final Handler handler = new Handler();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick takes a fresh current instance instead of adding a second,
                            // which also undoes any drift between ticks.
                            calendar = Calendar.getInstance();
                            updateCalendar();
                        }
                    });
                }
            };

            // The first tick runs with no delay and the rest follow every 1000 ms until the timer
            // is cancelled.
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
            imageButtonCurrentTime.setImageResource(R.drawable.ic_now_on);
            imageButtonCurrentTime.getDrawable().setTint(buttonIconColor);
        }
    }

    /**
     * Formats the calendar's current instant into both labels in the style chosen by format, with
     * date and time always sharing one style.
     */
    private void updateCalendar() {
        String selectedDate = "";
        String selectedTime = "";
        switch (format) {
            case R.id.button_full:
                selectedDate = DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
                selectedTime = DateFormat.getTimeInstance(DateFormat.FULL).format(calendar.getTime());
                break;
            case R.id.button_long:
                selectedDate = DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime());
                selectedTime = DateFormat.getTimeInstance(DateFormat.LONG).format(calendar.getTime());
                break;
            case R.id.button_medium:
                selectedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
                selectedTime = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(calendar.getTime());
                break;
            case R.id.button_short:
                selectedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
                selectedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
                break;
            // Covers the initial format of 0 and any other id, falling back to SHORT, the same
            // style the short chip selects.
            default:
                selectedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
                selectedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
                break;
        }
        buttonTime.setText(selectedTime);
        buttonDate.setText(selectedDate);
    }

    /**
     * Detaching cancels the timer but leaves isCurrentDateTime true; here the flag is cleared
     * first so that setToCurrentTime passes its guard and starts a new timer.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCurrentDateTime && timer == null) {
            isCurrentDateTime = false;
            setToCurrentTime();
        }
    }

    /**
     * Cancelling stops the Timer thread so no ticks are posted while the view is off screen;
     * isCurrentDateTime is left set so onAttachedToWindow can resume.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
