/*
 * Sends named user actions to two analytics agents, MobileAgent and MobclickAgent, using the same
 * event key and the same flattened string value for both. Callers pass one of the EVENT_ constants
 * as the key. reportLoginEvent builds its value from a phone number plus the SIM serial and device
 * ID read through DeviceIdUtils. reportEvent builds its value from a property map.
 */
package mail139.launcher.utils;

import android.content.Context;

import com.chinaMobile.smsmm.MobileAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {

    /**
     * Event keys that callers pass as the key argument; each string is handed unchanged to both
     * agents' onEvent.
     */
    public static final String EVENT_DOWNLOAD = "QLB_Download";

    public static final String EVENT_SETUP = "QLB_Setup";

    public static final String EVENT_RECOMMENDED = "QLB_Recommended";

    public static final String EVENT_MAIL = "QLB_Mail";

    public static final String EVENT_CALENDAR = "QLB_Calendar";

    public static final String EVENT_ADDRESS_BOOK = "QLB_Addressbook";

    public static final String EVENT_POST_OFFICE = "QLB_Postoffice";

    public static final String EVENT_MESSAGE = "QLB_Message";

    public static final String EVENT_CLOUDS = "QLB_Cloudscloud";

    public static final String EVENT_AR_ENTRANCE = "QLB_ARentrance";

    public static final String EVENT_ACCOUNT_LOGIN_SUCCESS = "QLB_Accountloginsuccess";

    public static final String EVENT_ACCOUNT_UPDATE = "QLB_AccountUpdate";

    public static final String EVENT_ACCOUNT_LOGIN = "QLB_Accountlogin";

    public static final String EVENT_SMS_LOGIN = "QLB_SMSlogin";

    public static final String EVENT_SMS_LOGIN_SUCCESS = "QLB_SMSloginsuccess";

    public static final String EVENT_GET_CODE = "QLB_Getcode";

    public static final String EVENT_AD = "QLB_ad";

    public static final String EVENT_SWITCH_MAILBOX = "QLB_Switchmailbox";

    public static final String EVENT_FORGET_PASSWORD = "QLB_Forgetpassword";

    public static final String EVENT_REGISTERED = "QLB_Registered";

    public static final String EVENT_SCANNING = "QLB_Scanning";

    public static final String EVENT_CANCEL_SCAN = "QLB_Cancelscan";

    public static final String EVENT_CONFIRM_LOGIN = "QLB_Confirmlogin";

    public static final String EVENT_CANCEL_LOGIN = "QLB_Cancellogin";

    public static final String EVENT_SHOW_ENTER_PASSWORD = "QLB_showenterpassword";

    public static final String EVENT_HIDE_ENTER_PASSWORD = "QLB_hideenterpassword";

    public static final String EVENT_CANCEL_REMEMBER_PASSWORD = "QLB_cancelrememberingpassword";

    public static final String EVENT_REMEMBER_PASSWORD = "QLB_rememberingpassword";

    public static final String EVENT_SCANNING_INSIDE = "QLB_scanninginside";

    public static final String EVENT_LOCAL_PHONE_LOGIN = "QLB_localphonenumberlogin";

    public static final String EVENT_CALL_PE = "QLB_callPE";

    public static final String EVENT_CALL_QLB_SERVICE_SUCCESS = "QLB_callQLBservice_success";

    public static final String EVENT_CALL_QLB_APP_SUCCESS = "QLB_callQLBapp_success";

    /**
     * Tag for the Logger.debug lines written by reportLoginEvent.
     */
    public static final String LOG_TAG = "CustomerEventUtils";

    /**
     * Produces a value such as "手机号码: <phone>,业务名称: <key><sim serial>,IMEI号: <device id>". When
     * the identifiers cannot be read, those parts are empty strings. It sends the value to
     * MobileAgent first and then to MobclickAgent, and after each send it logs the UMENG_CHANNEL
     * metadata.
     */
    public static void reportLoginEvent(Context context, String key,
                                        String phoneNum) {
        StringBuffer sb = new StringBuffer();
        sb.append("手机号码: ").append(phoneNum)
                .append(",业务名称: ").append(key)
                .append(DeviceIdUtils.getSimSerial())
                .append(",IMEI号: ").append(DeviceIdUtils.getDeviceId());
        String eventValue = sb.toString();
        Logger.debug(LOG_TAG, "LoginEvent::" + eventValue);
        MobileAgent.onEvent(context, key, eventValue);
        Logger.debug(LOG_TAG, "package mm_channel::" + AppInfo.getMetaData(context, "UMENG_CHANNEL"));
        MobclickAgent.onEvent(context, key, eventValue);
        Logger.debug(LOG_TAG, "package umeng_channel::" + AppInfo.getMetaData(context, "UMENG_CHANNEL"));
    }

    /**
     * properties must be non-null. The order of the pairs follows HashMap iteration, so it is not
     * insertion order. Unlike reportLoginEvent, this method reports to MobclickAgent before
     * MobileAgent and writes no log.
     */
    public static void reportEvent(Context context,
                                   String eventKey, HashMap<String, String> properties) {
        StringBuffer sb = new StringBuffer();
        // Pairs are joined with no separator between them; for example {"a":"1","b":"2"} may yield
        // "a: 1b: 2".
        for (Object key : properties.keySet()) {
            String tmpKey = key.toString();
            String tmpValue = properties.get(tmpKey);
            sb.append(tmpKey + ": ");
            sb.append(tmpValue);
        }
        String eventValue = sb.toString();
        MobclickAgent.onEvent(context, eventKey, eventValue);
        MobileAgent.onEvent(context, eventKey, eventValue);
    }
}
