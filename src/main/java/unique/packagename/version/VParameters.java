/*
 * Holds build-wide settings as public static constants: server endpoints, account identifiers,
 * feature switches and a few numeric defaults. The class runs no logic of its own, and other code
 * reads these fields directly. The primitive and String fields are compile-time constants, so Java
 * copies their values into each class that reads them, and a change takes effect only after those
 * classes are recompiled.
 */
package unique.packagename.version;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class VParameters {
    public static final int REGISTRATION_TYPE = 1;
    public static final String PROVISIONING_SERVER = "";
    public static final String PROVISIONING_PROVIDER = "p1";
    public static final String QR_LOGIN_SERVER = "https://api.provider.example/VUP/api/Qr";
    public static final String PREFIX_ONNET = "";
    public static final String PREFIX_OFFNET = "int";

    public static final boolean CHECK_NUMBER_FOR_VIPPIE = false;
    public static final String PUSH_C2DM_GOOGLE_ACCOUNT = "YOUR_GCM_SENDER_ID";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";


    public static final String VIPPIE_AUTHORISATION = "YOUR_AUTHORISATION";

    public static final String VIPPIE_WEB_SERVER = "https://api.provider.example/emcd/";
    public static final String REFER_URL = "";
    public static final String ONLINE_SHOP_URL = "https://shop.provider.example/osand/";
    public static final String FACEBOOK_LINK_TO_APP = "www.app.example/gv";
    public static final String FACEBOOK_LINK_TO_ICON = "";
    public static final String CALL_THROUGH_ACCESS_NUMS_URL = "http://account.carrier.example/access_ani.xml";

    public static final boolean DIDS_ENABLED = true;
    public static final boolean LOGIN_ONLY = false;
    /**
     * Kept as text, so any code that needs the port as a number has to parse it first.
     */
    public static final String TURN_PORT = "3490";
    /**
     * The final modifier fixes only the reference. The list starts empty, is shared by the whole
     * process, and entries can still be added or removed at runtime. ArrayList does no locking, so
     * concurrent changes need outside synchronization.
     */
    public static final List<PeerConnection.IceServer> ICE_SERVER_LIST = new ArrayList<>();

    public static final boolean TELL_FRIENDS_ENABLED = true;

    public static final boolean FAVORITES_ENABLED = true;

    public static final boolean DISABLE_FREE_CALLS = false;

    public static final boolean CALL_THROUGH_ENABLE = false;
    public static final boolean MOBILE_TOP_UP_ENABLE = false;
    public static final boolean DISABLE_FREE_MSG = false;

    public static final boolean BONUS_ENABLED = false;
    public static final boolean GOOGLE_IAP_ENABLED = false;

    public static final boolean ADMOB_ENABLED = false;
    public static final boolean CRASHLYTICS_ENABLED = true;
    public static final boolean GOOGLE_ANALYTICS_ENABLED = true;
    public static final boolean GROUP_CHAT_ENABLED = true;
    public static final boolean WEB_PAYMENTS_ENABLED = true;
    public static final boolean PLANS_ENABLED = false;
    public static final boolean WEB_INTRO = true;
    public static final boolean INTRO_ENABLED = false;
    public static final boolean SHOW_FEEDBACK_MSG = false;
    public static final int SHOW_FEEDBACK_MSG_ON_DAY = 2;
    public static final int SHOW_FEEDBACK_MSG_ON_LAUNCH_NR = 5;

    public static final int DEFAULT_PREFERENCE_WIFI = 0;
    public static final int DEFAULT_PREFERENCE_GSM = 1;
    public static final int DEFAULT_PREFERENCE_OFFLINE = 1;
    public static final boolean TRANSFER_ENABLED = false;

    public static final String TRANSFER_URL = "";

    public static final String RECHARGE_URL = "https://api.provider.example/VUP/topup";
    public static final String SMS_ACTIVATION_CODE_SENDER = "Examplo";
    /**
     * Contains no regex metacharacters, so if compiled as a pattern it matches exactly this
     * literal text.
     */
    public static final String SMS_ACTIVATION_CODE_REGEX = "Your Examplo code is:";
    public static final boolean IS_CUSTOM_TOPUP_LOGIN = false;
    /**
     * The final modifier does not make the array read-only, and any caller can still overwrite its
     * two elements.
     */
    public static final int[] INVITE_FRIENDS_OPTIONS = {0, 1};

}
