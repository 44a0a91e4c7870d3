// Stand-in for the calendar library's Calendar bean: one day (year, month 1-12, day) and the scheme
// text marked on it.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private int day;
    private String scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** The grid marks a day by its scheme text alone, so the added mark is not kept. */
    public void addScheme(Scheme scheme) {
    }

    /** One mark on a day; the app adds an empty one. */
    public static class Scheme implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The library's Scheme holds a type, a colour and text; this one holds nothing.
         */
        public Scheme() {
        }
    }
}
