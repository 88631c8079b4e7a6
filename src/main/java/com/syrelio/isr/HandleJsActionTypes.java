/*
 * Numeric codes that name kinds of actions, as distinct int constants running from 1 to 55 without
 * gaps. numeratorSend stands apart at 100. Two trip-end codes at the bottom reuse the values 1 and
 * 2. Code that switches on these values must know which of the two sets it is comparing against,
 * because the value 1 matches both CHECK_STATUS and SEND_TripEnd_Card.
 */
package com.syrelio.isr;

public class HandleJsActionTypes {


    /**
     * A new action code needs a value outside 1 to 55, which are all taken, and must differ from
     * 100.
     */
    public static final int CHECK_STATUS = 1;
    public static final int IS_LOCATION = 2;
    public static final int VOIS = 3;
    public static final int LOGIN_DRIVER = 4;
    public static final int MAP = 5;
    public static final int GET_MY_IP = 6;
    public static final int TAXI_QUERY = 7;
    public static final int CHANGE_STATS = 8;
    public static final int DRIVER_MSG = 9;
    public static final int BID_MSG = 10;
    public static final int BID_MSG_TMC = 11;
    public static final int SEND_PRICE_TMC = 12;
    public static final int DOWNLOAD = 13;
    public static final int IS_DESTINATION = 14;
    public static final int IS_SEVD_MSG_LIST = 15;
    public static final int SEND_MSG = 16;
    public static final int SET_HISTORE_MSGLIST = 17;
    public static final int MY_NAME = 18;
    public static final int FOCUS_KEY_BORD = 19;
    public static final int ISR_CREDIT = 20;
    public static final int CREDET_FLAG = 21;
    public static final int CREDET_GET_STATUS = 22;
    public static final int SLING = 23;
    public static final int IP_SERVER_CHANGE = 24;
    public static final int SEND_EMERGENCY = 25;
    public static final int CLOSE_APP = 26;
    public static final int PAYMENT_CREDET = 27;
    public static final int SUPPORT = 28;
    public static final int REGISTER = 29;
    public static final int DRIVER_OPTION = 30;
    public static final int CHANGE_VOLUME = 31;
    public static final int CHANGE_BRIGHTNESS = 32;
    public static final int CHECKVERSION = 33;
    public static final int PTT = 34;
    public static final int EXIT = 35;
    public static final int SEND_TripACKDr = 36;
    public static final int SEND_TripEnd = 37;
    public static final int CALL_NUMBER = 38;
    public static final int SEVAD_ORDER_DET = 39;
    public static final int BID_TMC = 40;
    public static final int TRK_TMC = 41;
    public static final int DELETE_MESSAGE_FROM_HISTORE = 42;
    public static final int SEND_LOG_TO_SERVER = 43;
    public static final int SEND_LOGCAT_TO_FTP = 44;
    public static final int ORDER_INFOBTN = 45;
    public static final int STATUS_PASSENGERS = 46;
    public static final int ACCEPT_FUTURE = 47;
    public static final int GET_FUTURE_DRIVE = 48;

    /**
     * The sequence continues unbroken across the blank line, from 48 at GET_FUTURE_DRIVE to 49
     * here.
     */
    public static final int GET_EXTRA_LIST = 49;
    public static final int SEND_EXTRA = 50;
    public static final int GET_HISTORY_DRIVE = 51;
    public static final int STATUS_INSTITUTION = 52;
    public static final int CHECK_NFC = 53;
    public static final int SEND_DIRECTION = 54;
    public static final int SMALL_QUERY = 55;
    /**
     * At 100 this value sits above the whole action range, so it can never equal an action code.
     */
    public static final int numeratorSend = 100;

    /**
     * These share the values of CHECK_STATUS and IS_LOCATION, so they are only meaningful where a
     * value is already known to be a trip-end kind and not an action code.
     */
    public static final int SEND_TripEnd_Card = 1;
    public static final int SEND_TripEnd_Wallet= 2;

}
