/*
 * Compile-time build settings: a release build with debugging off, version code 302 named 3.0.2,
 * and base addresses for the main site, its HTML5 pages, the VIP page and image codes.
 */
package mail139.launcher;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mail139.launcher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mm360";
  public static final int VERSION_CODE = 302;
  public static final String VERSION_NAME = "3.0.2";
  public static final String BASE_URL = "https://mail.provider.example/";
  public static final String HTML5_BASE_URL = "https://html5.mail.provider.example/";
  /**
   * The plain HTTP variants exist next to the HTTPS ones, so the interceptors' base-URL checks
   * match either scheme.
   */
  public static final String HTTP_BASE_URL = "http://mail.provider.example/";
  public static final String HTTP_HTML5_BASE_URL = "http://html5.mail.provider.example/";
  public static final boolean ENABLE_FLAG = true;
  public static final String VIP_H5_URL = "https://vip.mail.provider.example/h5/index.html";
  public static final String IMAGE_CODE_URL = "http://imagecode1.mail.provider.example/";
}
