/*
 * Holds shared constants for the app: two package-style strings, an action name and a channel id,
 * and a set of plain integer codes whose names mostly repeat their values.
 */
package unnamed;

public class AppConstants {

     public static final String NEW_TRIP_ACTION = "com.example.taxidriver.newtrip";

     public static final int CODE_2013 = 2013;
     public static final int CODE_2014 = 2014;
     public static final int CODE_9999 = 9999;

     public static final int CODE_ZERO = 0;
     public static final int CODE_ONE = 1;
     public static final int CODE_TWO = 2;
     public static final int CODE_FOUR = 4;

     public static final int CODE_99 = 99;

     public static final int CODE_100 = 100;
     public static final int CODE_101 = 101;
     public static final int CODE_102 = 102;
     public static final int CODE_103 = 103;
     public static final int CODE_104 = 104;

     public static final int REQUEST_APP_SETTINGS = 168;
     public static final int CODE_169 = 169;
     public static final int CODE_170 = 170;
     public static final int CODE_171 = 171;
     public static final int CODE_172 = 172;

     /**
      * These three repeat the values of CODE_170, CODE_171 and CODE_172. So == cannot tell a pair
      * apart, and a switch that lists both members of a pair fails to compile with duplicate case
      * labels.
      */
     public static final int CODE_170_ALT = 170;
     public static final int CODE_171_ALT = 171;
     public static final int CODE_172_ALT = 172;
     public static final int CODE_173 = 173;
     public static final int CODE_174 = 174;

     public static final int CODE_199 = 199;
     public static final int CODE_200 = 200;
     public static final int CODE_201 = 201;
     public static final int CODE_202 = 202;

     public static final String CHANNEL_ID = "com.example.taxidriver.channel_01";

     public static final int CODE_2012 = 2012;
}
