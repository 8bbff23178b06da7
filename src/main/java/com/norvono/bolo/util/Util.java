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

        long millisecond = 0;

        try{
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
            date = dateFormat.format(d);


            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss", Locale.ENGLISH);

            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            TimeZone tz = TimeZone.getDefault();


            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss", Locale.ENGLISH);

            sdf1.setTimeZone(tz);

            Date datte = null;

            try {
                datte = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println("GMT:\t\t" + sdf.format(datte));
            System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " +tz.getID() + "\t" +sdf1.format(datte));

            date = sdf1.format(datte);

        }catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }

    public String getGMTTime(String myDate){
        String gmtTime = "";
        try{
            System.out.println("localTime : " +myDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;
            try {
                date = sdf.parse(myDate);
            }
            catch (ParseException e){
                e.printStackTrace();

            }

            gmtTime = sdf1.format(date);
            System.out.println("timeStamp : "+ gmtTime);

        }catch (Exception e){
            e.printStackTrace();
        }

        return gmtTime;
    }
}
