/*
 * Converts between date strings and epoch milliseconds, and between the default time zone and GMT.
 * Every method builds its own SimpleDateFormat with English month names and logs failures instead
 * of throwing them.
 */
package com.norvono.bolo.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    public long getMilliseconds(String inputString){

        // Stays 0 when the text does not match the pattern, so unparsable input maps to the epoch.
        long millisecond = 0;

        try{
            // The pattern has no zone, so the text is read as default-zone time.
            DateFormat formatter =
                    new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            Date date = formatter.parse(inputString);
            millisecond = date.getTime();
        }catch (Exception e){
            e.printStackTrace();
        }

        return millisecond;
    }

    @SuppressLint("SimpleDateFormat")
    public String getDateFromMillisecond(long millisecond){
        String date = "";
        try{
            Date d = new Date(millisecond);
            java.text.DateFormat dateFormat =
                    new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss", Locale.ENGLISH);
            // The instant is first written as default-zone wall time.
            date = dateFormat.format(d);


            SimpleDateFormat gmtFormat = new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss", Locale.ENGLISH);

            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            TimeZone tz = TimeZone.getDefault();


            SimpleDateFormat localFormat = new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss", Locale.ENGLISH);

            localFormat.setTimeZone(tz);

            Date gmtDate = null;

            try {
                // That text is read back as if it were GMT and then written out in the default
                // zone again. In a zone two hours ahead of GMT, an instant at 10:00 GMT gives
                // 12:00 above and 14:00 in the returned text.
                gmtDate = gmtFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println("GMT:\t\t" + gmtFormat.format(gmtDate));
            System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " +tz.getID() + "\t" +localFormat.format(gmtDate));

            date = localFormat.format(gmtDate);

        }catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }

    public String getGMTTime(String myDate){
        String gmtTime = "";
        try{
            System.out.println("localTime : " +myDate);
            SimpleDateFormat localFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat gmtFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;
            try {
                date = localFormat.parse(myDate);
            }
            catch (ParseException e){
                e.printStackTrace();

            }

            // If parsing failed, date is null, so formatting throws, the outer catch logs it and
            // an empty string is returned.
            gmtTime = gmtFormat.format(date);
            System.out.println("timeStamp : "+ gmtTime);

        }catch (Exception e){
            e.printStackTrace();
        }

        return gmtTime;
    }
}
