package com.pelmevia.dev.helpers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.EditText;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOEditText;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class DateUtility {
    public static String getDateInDDMM(String date){
        Calendar cal = Calendar.getInstance();
        Date d = convertStringToDateWithDDMMYY(date);
        cal.setTime(d);
        String mon = "";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        int num = cal.get(Calendar.MONTH);
        // getMonths() can return a 13th entry, so the range check keeps indexing to months 0 to
        // 11. Names follow the default locale. For example, "05/03/2021" gives "5 March", with the
        // day not zero-padded.
        if (num >=0 && num <=11){
            mon = months[num];
        }
        return cal.get(Calendar.DAY_OF_MONTH) + " "+ mon;

    }
    /**
     * Need to pass the date in format of DDMMYY and pass the date
     * In return we will get the Date format
     *
     * @param dateString
     * @return
     */
    public static Date convertStringToDateWithDDMMYY(String dateString) {
        // SimpleDateFormat parses leniently by default, so "32/01/2021" rolls over to 1 Feb 2021.
        // Unparsable text returns null.
        Date dateTime = null;
        String c_date = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(c_date);
        try {
            dateTime = formatter.parse(dateString);
        } catch (Exception parseExp) {

        }
        return dateTime;
    }

    /**
     * Need to pass the Date with its format into it
     * In return we will get Date format
     *
     * @param datetime
     * @param dateTimeFormat
     * @return
     */
    public static Date convertStringToDate(String datetime, String dateTimeFormat) {
        // The pattern comes from the caller and uses the default locale. A parse failure returns
        // null.
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                dateTimeFormat);
        try {
            date = simpleDateFormat.parse(datetime);
        } catch (ParseException parseExp) {
            parseExp.printStackTrace();
        }
        return date;
    }

    public static Date convertStringToDatePredefinedFormat(String datetime) {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        try {
            date = simpleDateFormat.parse(datetime);
        } catch (ParseException parseExp) {
            parseExp.printStackTrace();
        }
        return date;
    }

    /**
     * Need to pass the date in format of DDMMYY and pass the date
     * In return we will get the Date format
     *
     * @param dateString
     * @return
     */
    public static Date convertStringToDate(String dateString) {
        // This behaves the same as convertStringToDateWithDDMMYY: lenient dd/MM/yyyy parsing, with
        // null returned for unparsable text.
        Date dateTime = null;
        String c_date = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(c_date);
        try {
            dateTime = formatter.parse(dateString);
        } catch (Exception parseExp) {

        }
        return dateTime;
    }

    /**
     * Need to pass the date in dd/MM/yyyy format and in return we will get the HashMap with the format (day, Month and year)
     *
     * @param date
     * @return
     */
    public static HashMap getDateInDayMonthYear(String date) {
        // On success the keys are "Day" (Integer), "Month" (English full name) and "Year"
        // (Integer). On any failure the map comes back empty.
        HashMap dateMap = new HashMap();
        SimpleDateFormat inputDF = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inputDF.parse(date));
            dateMap.put("Day", cal.get(Calendar.DAY_OF_MONTH));
            dateMap.put("Month", DateUtility.getMonthName(cal.get(Calendar.MONTH)));
            dateMap.put("Year", cal.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMap;
    }

    /**
     * Need to pass the date in dd MMM yy format and in return we will get the HashMap with the format (day, Month and year) names format
     *
     * @param date
     * @return
     */
    public static HashMap getDateInNames(String date) {
        HashMap dateMap = new HashMap();
        // MMM matches month abbreviations of the default locale. A two-digit yy is placed within
        // 80 years before and 20 years after the current date.
        SimpleDateFormat inputDF = new SimpleDateFormat("dd MMM yy");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inputDF.parse(date));
            dateMap.put("Day", cal.get(Calendar.DAY_OF_MONTH));
            dateMap.put("Month", DateUtility.getMonthName(cal.get(Calendar.MONTH)));
            dateMap.put("Year", cal.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMap;
    }

    public static String getMonthName(int monthNum) {
        String month = theMonth(monthNum);
        return month;
    }

    /**
     * Returns Short name of month Jan for January
     *
     * @param monthNum
     * @return
     */
    public static String getShortMonthName(int monthNum) {
        // This takes the first three letters of the English name, so 8 gives "Sep".
        String smonth = theMonth(monthNum);
        return smonth.substring(0, 3);
    }

    /**
     * month is 0-based (0 is January). Values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String theMonth(int month) {
        String[] monthNames = {"January", "February", "March", "April", "May",
                "June", "July", "August", "September",
                "October", "November", "December"};
        return (monthNames[month]);
    }


    public static String getCurrentDate() {
       String strDate = "";
        try {
            DateFormat curDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date curDate = new Date();
            strDate = curDateFormat.format(curDate);
        } catch (Exception e) {
        }
        return strDate;
    }

    public static String getNextDate(String curDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        Calendar calendar = null;
        try {
            date = format.parse(curDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding to DAY_OF_YEAR rolls over month and year ends, so 31/12/2021 becomes
            // 01/01/2022.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format.format(calendar.getTime());
    }

    public static String getPreviousDate(String curDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        Calendar calendar = null;
        try {
            date = format.parse(curDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format.format(calendar.getTime());
    }

    /**
     * Need to pass date in the format of dd/MM/yyyy and in return we will get one week less
     * date i.e last week date.
     *
     * @return
     */
    public static String geLastWeekDate(String curDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        Calendar calendar = null;
        try {
            date = format.parse(curDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Seven days back also crosses month and year ends, so 03/01/2022 becomes 27/12/2021.
            calendar.add(Calendar.DAY_OF_YEAR, -7);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format.format(calendar.getTime());
    }

    /**
     * By passing the Date Picker listener, Context, Calendar and time in milliseconds it will show
     * you calendar view
     *
     * @param context
     * @param dateSetListener
     * @param c
     * @param timemillisec
     */
    public static void openDatePickerDialog(final Context context,
                                            DatePickerDialog.OnDateSetListener dateSetListener,
                                            Calendar c, long timemillisec) {
        // DatePickerDialog expects a 0-based month, which is what Calendar.MONTH already gives.
        // Dates before timemillisec cannot be picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                dateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(timemillisec);
        datePickerDialog.show();
    }
    /**
     * By passing the Date Picker listener, Context and Calendar it will show
     * you calendar view upto todays date
     *
     * @param context
     * @param dateSetListener
     * @param c
     */
    public static void openDatePickerTillToday(final Context context,
                                            DatePickerDialog.OnDateSetListener dateSetListener,
                                            Calendar c) {
        DatePickerDialog dialog = new DatePickerDialog(context,
                dateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The upper limit is the moment the dialog opens, so later dates cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * By passing the Date Picker listener, Context and Calendar it will show
     * you calendar view from todays date
     *
     * @param context
     * @param dateSetListener
     * @param c
     */
    public static void openDatePickerFromToday(final Context context,
                                               DatePickerDialog.OnDateSetListener dateSetListener,
                                               Calendar c) {
        DatePickerDialog dialog = new DatePickerDialog(context,
                dateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The lower limit is the moment the dialog opens, so earlier dates cannot be picked.
        dialog.getDatePicker().setMinDate(new Date().getTime());
        dialog.show();
    }

    /***
     * By passing the Date Picker listener, Context, Calendar it will show you calendar view
     *
     * @param context
     * @param dateSetListener
     * @param c
     */
    public static void openDatePickerDialog(final Context context,
                                            DatePickerDialog.OnDateSetListener dateSetListener,
                                            Calendar c) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                dateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Need to pass the date in dd/MM/yyyy format, it will provide you the day of the week (0 for Sunday)
     *
     * @param date
     * @return
     */
    public static int getWeekDayFromDate(String date) {
        int dayOfWeek = 0;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date d = format.parse(date);
            c.setTime(d);
            // Calendar numbers DAY_OF_WEEK from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives
            // 0 to 6. An unparsable date also returns 0, so it cannot be told apart from Sunday.
            dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

        } catch (Exception e) {
        }
        return dayOfWeek;
    }

    /**
     * By passing date, it will provide you the week number of specified date.
     *
     * @param date
     * @return
     */
    public static int getWeekNumber(String date) {
        int weekNum = 0;
        try {
            SimpleDateFormat df;
            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date d = df.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // WEEK_OF_YEAR depends on the default locale's first day of the week and minimal days
            // in the first week. An unparsable date returns 0.
            weekNum = cal.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
        }
        return weekNum;
    }

    /**
     * By passing date, it will provide you the short week day name for example Tue/Wed
     *
     * @param date
     * @return
     */
    public static String getWeekDayNameFromDate(String date) {
        String dayName = "";
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date d = format.parse(date);
            c.setTime(d);
            dayName = getWeekDayName(c.get(Calendar.DAY_OF_WEEK));

        } catch (Exception e) {
        }
        return dayName;
    }

    public static String getWeekDayName(int day) {
        String dayName = "";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] days = dfs.getWeekdays();
        if (day >= 0 && day <= 7) {
            dayName = days[day];
        }
        return dayName.substring(0, 3);
    }

    /**
     * Need to pass current date and by default it will provide you dates of week of current date
     *
     * @param date
     * @return
     */
    public static HashMap<Integer, String> getWeekDates(String date) {
        // Worked example: for a Wednesday curWeekDay is 3, so three days go backward (keys 2, 1
        // and 0) and three go forward (keys 4, 5 and 6). Every day of the week gives keys 0 to 6.
        int curWeekDay = getWeekDayFromDate(date);
        int backwardLength = curWeekDay;
        int forwardLength = 6 - curWeekDay;
        int fCount = 1, bCount = 1;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        boolean bCheck = true, fCheck = true;
        // Each pass adds at most one backward and one forward date. A side turns its flag off once
        // its count passes its length, and the loop ends when both flags are off.
        while (bCheck || fCheck) {
            try {
                if (bCount <= backwardLength) {
                    Date c = sdf.parse(date);
                    Date afterSub = subtractDays(c, bCount);
                    map.put(curWeekDay - bCount, sdf.format(afterSub));
                    bCount++;
                }
                if (bCount > backwardLength && bCheck) {
                    bCheck = false;
                }
                if (fCount <= forwardLength) {
                    Date fc = sdf.parse(date);
                    Date afterAdd = addDays(fc, fCount);
                    map.put(curWeekDay + fCount, sdf.format(afterAdd));
                    fCount++;
                }
                if (fCount > forwardLength && fCheck) {
                    fCheck = false;
                }
            } catch (Exception e) {
                break;
            }

        }
        // The input string is stored as given, so this key keeps the caller's exact text while the
        // other keys hold dates formatted by sdf.
        map.put(curWeekDay, date);
        return map;
    }

    public static Date subtractDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // DATE counts in calendar days, so month and year ends roll over here too.
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, +days);
        return cal.getTime();
    }

    /**
     * By passing the date with its from and to date formats we will get the changed date format which we required
     * Date should be in the from format
     * The date in the to format which you pass will be returned
     *
     * @param date
     * @param fromFormat
     * @param toFormat
     * @return
     */
    public static String changeDateFormat(String date, String fromFormat, String toFormat) {
        // Both patterns use the default locale. Any failure returns "", not the input.
        String convertedDate = "";
        SimpleDateFormat originalFormat = new SimpleDateFormat(fromFormat);
        SimpleDateFormat targetFormat = new SimpleDateFormat(toFormat);
        try {
            Date pDate = originalFormat.parse(date);
            convertedDate = targetFormat.format(pDate);
        } catch (Exception e) {
        }
        return convertedDate;
    }

    /**
     * By passing date in string format with dd/MM/yyyy
     * In return we will get the date in text format (dd MMM yy) which use to display on UI
     *
     * @param date
     * @return
     */
    public static String changeDateFormat(String date) {
        String convertedDate = "";
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
        // MMM uses the default locale, so "05/03/2021" gives "05 Mar 21" on an English device.
        // Unparsable input returns "".
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yy");
        try {
            Date pDate = originalFormat.parse(date);
            convertedDate = targetFormat.format(pDate);
        } catch (Exception e) {
        }
        return convertedDate;
    }

    /**
     * By passing listener, context and Calendar it will show
     * you time picker dialog
     *
     * @param context
     * @param TimeListener
     * @param c
     */

    public static void openTimePickerDialog(final Context context,
                                            TimePickerDialog.OnTimeSetListener TimeListener,
                                            Calendar c) {
        // false asks for the 12-hour picker. HOUR_OF_DAY still supplies a 0 to 23 start value.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                TimeListener, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    public static void appendTime(int hourOfDay, int minute, KaHOEditText view, Context context){
        // The 24-hour HH:mm:ss that getCurrentDateTime writes, so 15 and 5 give " 15:05:00".
        view.append(String.format(Locale.US, " %02d:%02d:00", hourOfDay, minute));
    }
    public static void updateTime(int hourOfDay, int minute, KaHOEditText view, Context context){
        int hours_12_Format = hourOfDay;
        // Hours above 12 lose 12 and there is no AM/PM marker (the value is a duration, stored
        // as "0:30:00"); the minute is padded, so 15 and 5 give "3:05:00".
        if(hourOfDay > 12){
            hours_12_Format = hourOfDay-12;
        }
        view.setText(String.format(Locale.US, "%d:%02d:00", hours_12_Format, minute));
    }

    /**
     * By calling this method we will get the current date and time in the format
     * dd/MM/yyyy HH:mm:ss
     *
     * @param context
     * @return
     */
    public static String getCurrentDateTime(Context context) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String currentDateTimeString = df.format(c.getTime());
        return currentDateTimeString;
    }

    /**
     * Getting Month Name Based in number of Month
     *
     * @param monthNum
     * @return
     */
    public static String getMonthName(String monthNum) {
        String monthName = "";
        // monthNum is 1-based with no leading zero, matching getCurrentMonthNumber, so "01" or
        // "13" return "". A null switch argument throws NullPointerException.
        switch (monthNum) {
            case "1":
                monthName = "January";
                break;
            case "2":
                monthName = "February";
                break;
            case "3":
                monthName = "March";
                break;
            case "4":
                monthName = "April";
                break;
            case "5":
                monthName = "May";
                break;
            case "6":
                monthName = "June";
                break;
            case "7":
                monthName = "July";
                break;
            case "8":
                monthName = "August";
                break;
            case "9":
                monthName = "September";
                break;
            case "10":
                monthName = "October";
                break;
            case "11":
                monthName = "November";
                break;
            case "12":
                monthName = "December";
                break;
        }
        return monthName;
    }

    /**
     * Compares two dates and returns 1 if the first is later, -1 if it is earlier, otherwise 0
     *
     * @param str1
     * @param str2
     * @return
     */

    public static int compareDate(String str1, String str2) {
        int res = 0;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date1;
            date1 = sdf.parse(str1);
            Date date2 = sdf.parse(str2);

            // A parse failure also returns 0, so it looks the same as two equal dates.
            if (date1.compareTo(date2) > 0) {
                res = 1;
            } else if (date1.compareTo(date2) < 0) {
                res = -1;
            } else if (date1.compareTo(date2) == 0) {
                res = 0;
            }

        } catch (Exception e) {
        }
        return res;
    }

    public static void updateDateLabel(Context context, EditText view, Calendar c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            // The date is always formatted as dd/MM/yyyy. A failure shows the internal error toast
            // instead of changing the field.
            view.setText(dateFormat.format(c.getTime()));

        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showToast(context, R.string.internal_error);
        }

    }

    /**
     * By passing the date in dd/MM/yyyy format it will provide you the month value (0-11)
     *
     * @param strDate
     * @return
     */
    public static int getMonthFromDate(String strDate) {
        int month = 0;
        try {
            Date date = convertStringToDate(strDate);
            Calendar cal = Calendar.getInstance();
            // An unparsable date makes convertStringToDate return null, and setTime then throws.
            // The exception is caught, so 0 comes back, the same value as January.
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * Need to pass the date in dd/MM/yyyy format, it will provide you the year
     *
     * @param strDate
     * @return
     */
    public static int getYearFromDate(String strDate) {
        int year = 0;
        try {
            Date date = convertStringToDate(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // An unparsable date returns 0 in the same way.
            year = cal.get(Calendar.YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return year;
    }

    /**
     * By calling this method we will get current month in the number format
     * Example month as february we will get value as 2
     *
     * @return
     */
    public static String getCurrentMonthNumber(Context context) {
        String monthNumber = "";
        try {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is 0-based, so adding 1 makes February "2". The value is not padded,
            // so it fits the keys of getMonthName(String).
            int month = cal.get(Calendar.MONTH) + 1;
            monthNumber = String.valueOf(month);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthNumber;
    }

    /**
     * By calling this method you will get the first date of the previous month
     * Example date is 21 Jan 2019 you will get the previous month first date (1 Dec 2018)
     *
     * @param context
     * @return
     */
    public static String getPrevMonthStartDate(Context context) {
        String startDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Worked example: on 31 Mar, setting DATE to 1 gives 1 Mar, stepping back a day gives
            // 28 or 29 Feb, and setting DATE to 1 again gives 1 Feb. Going through the last day of
            // the previous month works whatever each month's length is.
            Calendar aCalendar = Calendar.getInstance();
            // set DATE to 1, so first date of current month
            aCalendar.set(Calendar.DATE, 1);
            // last date of previous month
            aCalendar.add(Calendar.DATE, -1);
            // set first date of previous month
            aCalendar.set(Calendar.DATE, 1);
            //read it
            Date firstDateOfPreviousMonth = aCalendar.getTime();
            startDate = sdf.format(firstDateOfPreviousMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * Getting difference from current date to end date
     *
     * @param strEndDate
     * @return
     */

    public static String getDifferenceFromCurrDate(String strEndDate) {
        String days=strEndDate;
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date curDate = new Date();
            String strCurDate = dateFormat.format(curDate);

            // Formatting the current time and parsing it back drops the milliseconds, so both
            // dates have whole-second precision before they are subtracted.
            Date startDate = dateFormat.parse(strCurDate);
            Date endDate = dateFormat.parse(strEndDate);

            // milliseconds
            long diff = startDate.getTime() - endDate.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000);

            // 1000 * 60 * 60 * 24 = 86,400,000 fits in an int. The cast truncates toward zero, so
            // 47 hours counts as 1 day.
            int diffInDays = (int) ((startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24));
            // Worked example: 50 hours back gives "2 days ago" and 30 hours gives "30 hours ago".
            // Exactly 24 hours and 5 minutes gives "24 hours ago". Anything under 24 hours, or an
            // unparsable input, returns strEndDate unchanged.
            if ( diffInDays > 1) {
                System.err.println("Difference in number of days (2) : " + diffInDays);
                days =String.valueOf(diffInDays) +" days ago";
            } else if (diffHours > 24) {
                days = String.valueOf(diffHours) +" hours ago";
            } else if( diffHours==24 && diffMinutes>=1){
                days=String.valueOf(diffHours) +" hours ago";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;

    }

    /**
     * Getting difference from start date to end date
     *
     * @param stDate
     * @param strEndDate
     * @return
     */

    public static int getDifferenceFromCurrDate(String stDate, String  strEndDate) {
        int days=0;
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date startDate = dateFormat.parse(stDate);
            Date endDate = dateFormat.parse(strEndDate);

            // milliseconds
            long diff = startDate.getTime() - endDate.getTime();

            // Only differences of at least 2 whole days are returned. Any smaller, zero or
            // negative result, or an unparsable date, gives 0.
            int diffInDays = (int) ((startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24));
            if ( diffInDays > 1) {
                days = diffInDays;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Method to get week day full name
     * @param date
     * @return
     */
    public static String getWeekDayFullNameFromDate(String date) {
        // Adding 1 moves back to Calendar's 1 to 7 numbering. The names are fixed English words
        // whatever the device locale is, and an unparsable date gives "Sunday".
        int dayOfWeek = getWeekDayFromDate(date)+1;
        String weekDay = "";
        if(2 ==dayOfWeek){
             weekDay = "Monday";
        }else if(3 ==dayOfWeek){
             weekDay = "Tuesday";
        }else if(4 ==dayOfWeek){
             weekDay = "Wednesday";
        }else if(5 ==dayOfWeek){
             weekDay = "Thursday";
        }else if(6 ==dayOfWeek){
             weekDay = "Friday";
        }else if(7 ==dayOfWeek){
             weekDay = "Saturday";
        }else if(1 ==dayOfWeek){
             weekDay = "Sunday";
        }
        return weekDay;
    }

    /**
     * Getting date from calender
     * @param calender
     * @return
     */
    public static String getDateFromCalendar(Calendar calender){
        String date = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            date = dateFormat.format(calender.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  date;

    }

    /***
     *  Method to get yesterday date, todays date or date
     *
     * @param strDteTime
     * @return
     */
    public static String checkDateTimeForEventLog(String strDteTime){
        String strDate = strDteTime;
        try {


        // convertDateToString parses only the leading dd/MM/yyyy part and ignores the trailing
        // time. This means strDate becomes the plain date unless it matches yesterday or today
        // below.
        strDate=convertDateToString(strDteTime);
        Date dDate= convertStringToDate(strDate);
        Calendar defDate = Calendar.getInstance();
        defDate.setTime(dDate);
        Date currDate = new Date();
        Calendar today = Calendar.getInstance();
        today.setTime(currDate);

        Calendar yestarday = Calendar.getInstance();
        yestarday.add(Calendar.DATE, -1);

        // When both calendars have the same YEAR and DAY_OF_YEAR, they are on the same day. The
        // DAY_OF_MONTH test is an extra match on the same day.
        if (defDate.get(Calendar.YEAR) == yestarday.get(Calendar.YEAR)
                && defDate.get(Calendar.DAY_OF_MONTH) == yestarday.get(Calendar.DAY_OF_MONTH)
                && defDate.get(Calendar.DAY_OF_YEAR) == yestarday.get(Calendar.DAY_OF_YEAR)) {
            strDate =  "YESTERDAY";
        } else if (defDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && defDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                && defDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {

            // This branch re-parses the full input, so strDteTime must be dd/MM/yyyy HH:mm:ss
            // here. Locale.US keeps the AM/PM marker in English.
            Date dateTime = convertStringToDatePredefinedFormat(strDteTime);
            SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);
            strDate = SIMPLE_TIME_FORMAT.format(dateTime.getTime());

        }
        }catch (Exception e){
            e.printStackTrace();
        }

        return strDate;
    }

    public  static  String convertDateToString(String datetime){
        String strDate = "";

        try {
            DateFormat dateFormate = new SimpleDateFormat("dd/MM/yyyy");
            Date date = dateFormate.parse(datetime);
            // The date is re-formatted with the same pattern, so "5/3/2021 10:00:00" becomes
            // "05/03/2021". A parse failure returns "".
            strDate = dateFormate.format(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    return  strDate;

    }

    /**
     * Need to pass the date is in the ddmmyyyy format after that it will convert to database date format
     *
     * @param dateTime
     * @return
     */
    public static String changeToDBDateFormatDDMMYY(String dateTime) {
        // Starting from the input means unparsable text is returned unchanged rather than as "".
        String convertedDateTime = dateTime;
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date pDate = originalFormat.parse(dateTime);
            convertedDateTime = targetFormat.format(pDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDateTime;
    }


    /**
     * By passing the date in the database date format (yyyy-MM-dd)
     * In return we will get dd/MM/yyyy format
     * @param date
     * @return
     */
    public static String changeDBDateToKaHOFormatDDMMYY(String date) {
        // Unparsable text is returned unchanged, as in changeToDBDateFormatDDMMYY.
        String convertedDate = date;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date pDate = originalFormat.parse(date);
            convertedDate = targetFormat.format(pDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Method to get date from datetime
     * @param dateTime
     * @return
     */
    public static String getDateFromDateTime(String dateTime){
        String date="";
        // The result is the text before the first space, or the whole string when there is no
        // space. Empty input returns "".
        if(dateTime.length()>0){
            String [] dateArr=dateTime.split(" ");
            if(dateArr!=null && dateArr.length>0)
                date=dateArr[0];
        }
        return date;
    }
}
