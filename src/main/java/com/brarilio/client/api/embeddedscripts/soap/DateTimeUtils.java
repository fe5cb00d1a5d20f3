package com.brarilio.client.api.embeddedscripts.soap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DateTimeUtils converts between Java Date/Time and ISO Strings.
 * Class converts strings according to ISO 8601 in particular the UTC format
 *    1. no time zone or Z. Time is in UTC
 *    2. +hh:mm indicating that time is hh:mm ahead of UTC.
 *    3. -hh:mm indicating that this time is hh:mm behind UTC.
 */
public class DateTimeUtils {

    public static final String ISO8601_DATE_PATTERN = "yyyy-MM-dd";
    public static final String ISO8601_TIME_PATTERN = "HH:mm:ss.SSS";
    public static final String ISO8601_UTC_BEHIND_PATTERN = "-HH:mm";
    public static final String ISO8601_UTC_AHEAD_PATTERN = "+HH:mm";
    public static final String ISO8601_UTC_ZERO_PATTERN = "'Z'";
    public static final String ISO8601_TIMESTAMP_PATTERN = ISO8601_DATE_PATTERN+"'T'"+ISO8601_TIME_PATTERN;

    /**
     * One shared formatter is re-patterned on each call; the methods that use it are synchronized,
     * so concurrent calls take turns and never overwrite each other's pattern.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat();
    /**
     * Converts a date to its ISO8601 String representation.
     *
     * @param inputDate Date value to be converted.
     * @return String The ISO8601 representation of the date.
     *
     */
    public static synchronized String dateToISO8601String(Date inputDate){

        formatter.applyPattern(ISO8601_DATE_PATTERN);
        return(formatter.format(inputDate));
    }

    /**
 	 * Converts a time stamp to its String representation.
 	 *
 	 * @param inputTimeStamp The Date value of the time stamp to be converted.
 	 * @return String The ISO8601 representation of the time stamp.
 	 *
 	 */
	public static synchronized String timeStampToISO8601String(Date inputTimeStamp){

        formatter.applyPattern(ISO8601_TIMESTAMP_PATTERN);
        return(formatter.format(inputTimeStamp));
    }

    /**
 	 * Converts a time to its String representation.
 	 *
 	 * @param inputTime The Date value of the time to be converted.
 	 * @return String the String representation of the time.
 	 *
 	 */
	public static synchronized String timeToISO8601String(Date inputTime){

        formatter.applyPattern(ISO8601_TIME_PATTERN);
        return(formatter.format(inputTime));
    }

    /**
  	 * Converts a string with an ISO8601 format date to a Date.
  	 *
  	 * @param inputString The ISO8601 representation of the date.
  	 * @return Date The Date value of the date represented by inputString.
  	 * @throws Exception if inputString does not include an ISO8601 representation of a date.
  	 */
    public static synchronized Date ISO8601StringToDate(String inputString) throws Exception {

       formatter.applyPattern(ISO8601_DATE_PATTERN);
       return(formatter.parse(inputString));
    }

    /**
   	 * Converts a string with an ISO8601 format time to a Date. See also notes for behavior between local timezone and UTC.
   	 *
   	 * @param inputString The ISO8601 representation of the time.
   	 * @return Date The Date value of the time represented by inputString.
   	 * @throws Exception if inputString not include an ISO8601 representation of the time.
   	 */
    public static synchronized Date ISO8601StringToTime(String inputString) throws Exception {

      // The suffix is compared by reference below, which works because getExtendedPattern returns
      // the constant itself.
      String utcPattern = getExtendedPattern(inputString);

      Date timeResult;

      if (utcPattern == ISO8601_UTC_ZERO_PATTERN) {
          formatter.applyPattern(ISO8601_TIME_PATTERN+ISO8601_UTC_ZERO_PATTERN);
          timeResult = formatter.parse(inputString);
      }
      else {
          // For offsets and for the "" case the time is parsed without a suffix; an offset is
          // then taken from the last five characters.
          formatter.applyPattern(ISO8601_TIME_PATTERN);
          timeResult = formatter.parse(inputString);
          Calendar utcTime = new GregorianCalendar();
          utcTime.setTime(timeResult);
          int textLen= inputString.length();
          // A "-hh:mm" offset is behind UTC, so the time moves forward to UTC, and "+hh:mm" moves
          // it back; with no suffix ("") the time is already UTC and stays as parsed.
          if (utcPattern.startsWith("-")) {
             roll(utcTime, Calendar.HOUR, true,Integer.parseInt (inputString.substring(textLen-5,textLen-3)));
             roll(utcTime, Calendar.MINUTE, true, Integer.parseInt (inputString.substring(textLen-2,textLen)));
          }
          else if (utcPattern.startsWith("+")) {
             roll(utcTime, Calendar.HOUR, false, Integer.parseInt (inputString.substring(textLen-5,textLen-3)));
             roll(utcTime, Calendar.MINUTE, false, Integer.parseInt (inputString.substring(textLen-2,textLen)));
          }

          timeResult = utcTime.getTime();
      }
      return(timeResult);
    }

    /**
     * Moves calendar back or forward by the given number of units, carrying into the larger
     * fields, so 23:30 moved forward 2 hours gives 01:30 on the next day.
     * @param timeCal Calendar to be moved.
     * @param unit Time unit to be moved by. e.g. Calendar.Hour
     * @param up True - move forward. False - move back.
     * @param times Times to move the calendar.
     */
    static void roll(Calendar timeCal,int unit,boolean up,int times) {
        // Zero or negative counts leave the calendar unchanged.
        if (times >0 ) {
            for (int count=0; count < times; count++ ) {
                timeCal.add(unit,up ? 1 : -1);
            }
        }
     }

    /**
   	 * Converts a string with an ISO8601 format date time to a Date.
   	 *
   	 * @param inputString The ISO8601 representation of a date time.
   	 * @return Date The Date value of the date time represented by inputString.
   	 * @throws Exception if inputString not include an ISO8601 representation of a date time.
   	 */
    public static synchronized Date ISO8601StringToTimeStamp(String inputString) throws Exception {

      String utcPattern = getExtendedPattern(inputString);
      Date dateTimeResult;

      if (utcPattern == ISO8601_UTC_ZERO_PATTERN) {
          formatter.applyPattern(ISO8601_TIMESTAMP_PATTERN+ISO8601_UTC_ZERO_PATTERN);
          dateTimeResult = formatter.parse(inputString);
      }
      else {
          formatter.applyPattern(ISO8601_TIMESTAMP_PATTERN);
          dateTimeResult = formatter.parse(inputString);
          Calendar utcDateTime = new GregorianCalendar();
          utcDateTime.setTime(dateTimeResult);
          int textLen= inputString.length();
          if (utcPattern.startsWith("-")) {
             roll(utcDateTime, Calendar.HOUR, true, Integer.parseInt (inputString.substring(textLen-5,textLen-3)));
             roll(utcDateTime, Calendar.MINUTE, true, Integer.parseInt (inputString.substring(textLen-2,textLen)));
          }
          else {
              // As in ISO8601StringToTime, an empty suffix applies no shift at all.
              if (utcPattern.startsWith("+")) {
                 roll(utcDateTime, Calendar.HOUR, false,Integer.parseInt (inputString.substring(textLen-5,textLen-3)));
                 roll(utcDateTime, Calendar.MINUTE, false,Integer.parseInt (inputString.substring(textLen-2,textLen)));
              }
          }
          dateTimeResult = utcDateTime.getTime();
      }
      return(dateTimeResult);
    }

    /**
    * Parses and returns the trailing ISO8601 display pattern of
    * the string. Either 'Z', '-HH:mm' or '+HH:mm'.
    *
    * @param testDate Date string to get the pattern from.
    *
    * @return String The trailing ISO8601 display pattern.
    *        Either 'Z', '-HH:mm' or '+HH:mm'.
    *        "" if the string pattern is
    *           not ISO8601 UTC compliant.
    */
    public static String getExtendedPattern(String testDate){

        // For an offset, the sign must sit exactly 6 characters from the end and the last colon 3
        // from the end. For example, "...+02:00" has length n, '+' at n-6 and ':' at n-3.
        if (testDate.endsWith("Z"))
           return(ISO8601_UTC_ZERO_PATTERN);
        else {

              // A trailing sign for the +/-
              int stringLength = testDate.length();
              int indexOfHyphen = testDate.lastIndexOf("-");
              int indexOfPlus = testDate.lastIndexOf("+");
              int indexOfColon = testDate.lastIndexOf(":");

              // This uses lastIndexOf, so a '-' or ':' later in the string can stop an offset from
              // matching.
              if ((indexOfHyphen == stringLength-ISO8601_UTC_BEHIND_PATTERN.length())
                 && (indexOfColon == stringLength-(ISO8601_UTC_BEHIND_PATTERN.length()-3))) {
                  return(ISO8601_UTC_BEHIND_PATTERN);
              }
              else {
                  if ((indexOfPlus == stringLength-ISO8601_UTC_AHEAD_PATTERN.length())
                     && (indexOfColon == stringLength-(ISO8601_UTC_AHEAD_PATTERN.length()-3))) {
                      return(ISO8601_UTC_AHEAD_PATTERN);
                  }
                  else {
                      // Invalid pattern
                      return("");
                  }
              }
        }
    }

    /**
   	 * Checks to see if a string complies to the general ISO8601 date format.
   	 *
   	 * @param inputString Contains an ISO8601 representation of a date.
   	 * @return boolean True if inputString is consistent with ISO8601 date format.
   	 */
    public static boolean isISO8601DateString(String inputString ){

        // Test the length and the location of Delimiters.
        int hyphenLoc = inputString.indexOf('-');

        // Accepts lengths 5 to 10, with the first hyphen at index 1 to 4 and a second hyphen one
        // or two places after it.
        boolean isLengthOK =  inputString.length() <= ISO8601_DATE_PATTERN.length()
                && inputString.length()>= ISO8601_DATE_PATTERN.length()-5;

        isLengthOK = isLengthOK && (hyphenLoc <=4) && (hyphenLoc>0);

        boolean delimOK = (inputString.indexOf('-',hyphenLoc+1) == hyphenLoc+3)
                || (inputString.indexOf('-',hyphenLoc+1) == hyphenLoc+2);
        return(isLengthOK && delimOK);
    }

    /**
  	 * Checks to see if a string complies to the general ISO8601 time format.
  	 *
  	 * @param inputString Contains of an ISO8601 representation of a time.
  	 * @return boolean True if the string is consistent with ISO8601 time format.
  	 */
    public static boolean isISO8601TimeString(String inputString ){

        // Test the length and the location of Delimiters.

        boolean isLengthOK =  (inputString.length() <= ISO8601_TIME_PATTERN.length()+
                ISO8601_UTC_ZERO_PATTERN.length()+ISO8601_UTC_AHEAD_PATTERN.length())
                && inputString.length()>= ISO8601_TIME_PATTERN.length()-5;
        // A time string passes with no suffix (it ends in a digit), with 'Z', or with a trailing
        // +hh:mm or -hh:mm offset.
        isLengthOK=isLengthOK && (getExtendedPattern(inputString).length() > 0 ||
                Character.isDigit(inputString.charAt(inputString.length()-1)));

        int firstColon = inputString.indexOf(':');
        // Hours, minutes and seconds may each have one or two digits, and a '.' must follow the
        // seconds.
        isLengthOK=isLengthOK && (firstColon ==2 || firstColon ==1);

        int secondColon = inputString.indexOf(':',firstColon+1);
        isLengthOK=isLengthOK && (secondColon ==firstColon+2 || secondColon ==firstColon+3);

        int decimal = inputString.indexOf('.',secondColon+1);
        isLengthOK=isLengthOK && (decimal ==secondColon+2 || decimal ==secondColon+3);

        return(isLengthOK);
    }

    /**
  	 * Checks to see if a string complies to the general ISO8601 date time format.
  	 *
  	 * @param inputString Contains an ISO8601 representation of a date time.
  	 * @return boolean True if the string is consistent with ISO8601 date time format.
  	 */
    public static boolean isISO8601DateTimeString(String inputString ){

        // Test the length and the location of Delimiters.

        int endOfDate = inputString.indexOf("T");
        // A 'T' at index 0 or no 'T' at all is rejected, so the date part is never empty.
        if (endOfDate <=0) return(false);

        return(isISO8601DateString(inputString.substring(0,endOfDate)) &&
            isISO8601TimeString(inputString.substring(endOfDate+1)));
    }
}
