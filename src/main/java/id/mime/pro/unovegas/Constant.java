/*
 * Holds fixed endpoints and identifiers for the backend and the web views. All backend URLs are
 * built from URL_HOST, so changing the host moves every one of them. The two file URLs sit on a
 * separate host and do not follow it.
 */
package id.mime.pro.unovegas;

public class Constant {

    // DOMAIN
    public static final String URL_HOST = "backend.example";
    public static final String URL_VERSION = "http://files.example/unovegas.php";
    public static final String URL_DL_APK = "http://files.example/download_unovegas.php";
    // GAME ID
    public static final String GAME_ID = "26";
    // GAME CODE
    public static final String GAME_CODE = "unvg";

    public static final String URL_DOMAIN = "http://"+URL_HOST+"/auth/getalldomain.php?id=";
    public static final String URL_INDEX = "http://"+URL_HOST+"/indexv2.php?id=";
    public static final String URL_ENDPOINT = "http://"+URL_HOST+"/auth/endpoint_url.php?id=";
    public static final String URL_PERMISSION = "http://"+URL_HOST+"/auth/ask_permission.php?id=";
    public static final String URL_LOGIN_CONF = "http://"+URL_HOST+"/auth/login_conf.php?id=";
    public static final String URL_LOGIN = "http://"+URL_HOST+"/external/mime_logincs.php";
    /**
     * Every device report in Connection posts to this URL, and the action field in each body tells
     * the reports apart.
     */
    public static final String URL_REG_TOKEN = "http://"+URL_HOST+"/external/mime_device.php";
    public static final String URL_REPORT = "http://"+URL_HOST+"/report_web.php";
    public static final String URL_IP = "http://"+URL_HOST+"/auth/ipos_lnk.php";
    /**
     * InnerBrowser.setUpWebView sets this as the user agent of every web view it configures.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; SM-A102U) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.105 Mobile Safari/537.36";
}
