package cn.calrinor.app.config;

/**
 * Keys of outside services.
 */
public class AppConstant {

    /** WeChat app id for sharing. */
    public static String wxAppID = "YOUR_WX_APP_ID";
}
