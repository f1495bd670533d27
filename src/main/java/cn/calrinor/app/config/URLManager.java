/*
 * Builds every server address once, when the class is first loaded, by joining a base taken from a
 * system property with fixed path strings. The base feeds three groups: image prefixes that
 * callers finish with a server-relative path, a fixed update-package address, and API endpoints
 * under "api/". Each address is a public static final String, so later changes to the property do
 * not reach them, and callers can only read them.
 */
package cn.calrinor.app.config;

/**
 * The server's addresses. The host is the system property "calrinor.server" and defaults to this
 * machine; each endpoint is a path under it.
 */
public class URLManager {

    /**
     * Not final, so any code may change it at run time; none of the addresses in this class depend
     * on it.
     */
    public static boolean DEBUG = true;

    public static final String URL_BASE = System.getProperty("calrinor.server", "http://localhost:8080/");

    private static final String API = URL_BASE + "api/";

    /** Images: the server's relative path is appended. */
    public static final String URL_IMAGE_BASE = URL_BASE + "images/";
    public static final String URL_IMAGE_CAR_LOGO_BASE = URL_BASE + "images/car_logo/";
    /** The update package. */
    public static final String URL_UPDATE_BASE = URL_BASE + "download/app.apk";
    /** The article page; NewsActvity appends its query. */
    public static final String newsDetailURL = API + "newsDetail?";

    /**
     * Each endpoint below is the API prefix plus a path spelled exactly like its field name. The
     * server sees the string, not the name, so renaming a field keeps its route, while editing the
     * string changes the route.
     */
    public static final String acceptAnswerURl = API + "acceptAnswerURl";
    public static final String answerQuestionsURl = API + "answerQuestionsURl";
    public static final String askDetailURl = API + "askDetailURl";
    public static final String askListURl = API + "askListURl";
    public static final String bbsListURL = API + "bbsListURL";
    public static final String bindBandCardURL = API + "bindBandCardURL";
    public static final String cancleOrderURL = API + "cancleOrderURL";
    public static final String chargeRecordsURL = API + "chargeRecordsURL";
    public static final String cityInfoURL = API + "cityInfoURL";
    public static final String continueURl = API + "continueURl";
    public static final String countyInfoURL = API + "countyInfoURL";
    public static final String couponMallList = API + "couponMallList";
    public static final String exchangeCoupon = API + "exchangeCoupon";
    public static final String exchangeGoodListURL = API + "exchangeGoodListURL";
    public static final String exchangeRecordURL = API + "exchangeRecordURL";
    public static final String exchangeURL = API + "exchangeURL";
    public static final String getAllowBalanceURL = API + "getAllowBalanceURL";
    public static final String getBalanceRecordURL = API + "getBalanceRecordURL";
    public static final String getBankCardURL = API + "getBankCardURL";
    public static final String getCarOwnerUserInfoURL = API + "getCarOwnerUserInfoURL";
    public static final String getTechManCommInfoURL = API + "getTechManCommInfoURL";
    public static final String getTechManUserInfoURL = API + "getTechManUserInfoURL";
    public static final String getUpdateVersionInfoURL = API + "getUpdateVersionInfoURL";
    public static final String getVerCodeURL = API + "getVerCodeURL";
    public static final String modifyPasswordURL = API + "modifyPasswordURL";
    public static final String modifyUserInfoURL = API + "modifyUserInfoURL";
    public static final String myAnswerURL = API + "myAnswerURL";
    public static final String myCouponList = API + "myCouponList";
    public static final String myPostListURL = API + "myPostListURL";
    public static final String myPrizeListURL = API + "myPrizeListURL";
    public static final String myWalletURL = API + "myWalletURL";
    public static final String newsListURL = API + "newsListURL";
    public static final String openCityURL = API + "openCityURL";
    public static final String orderDetailURL = API + "orderDetailURL";
    public static final String orderFinishURL = API + "orderFinishURL";
    public static final String postDetailURL = API + "postDetailURL";
    public static final String postPraiseURL = API + "postPraiseURL";
    public static final String prizeRealizeURL = API + "prizeRealizeURL";
    public static final String provincesInfoURL = API + "provincesInfoURL";
    public static final String replyPostURL = API + "replyPostURL";
    public static final String resetPasswordByVerifyCodeURL = API + "resetPasswordByVerifyCodeURL";
    public static final String setTechManPlaceURL = API + "setTechManPlaceURL";
    public static final String splashAdURL = API + "splashAdURL";
    public static final String startTimeURL = API + "startTimeURL";
    public static final String techManCertificateInfoSubmitURL = API + "techManCertificateInfoSubmitURL";
    public static final String techManOrdersURL = API + "techManOrdersURL";
    public static final String techSkillsModifyURL = API + "techSkillsModifyURL";
    public static final String uploadImageURL = API + "uploadImageURL";
    public static final String userLogin = API + "userLogin";
    public static final String userRegister = API + "userRegister";
    public static final String publishPostURL = API + "publishPostURL";
    public static final String serviceDetailURL = API + "serviceDetailURL";
    public static final String withdrawURL = API + "withdrawURL";
}
