/*
 * Holds seven logo name strings as public static fields, each named for the kind of logo it refers
 * to.
 */
package cn.garretix.samples.helloar;

/**
 * 类描述：相关logo 常量定义
 */
public class LogoNames {
	public static String restaurantLogo = "kfc_logo";
	public static String mailLogo = "139_logo";
	public static String hotlineLogo = "10086_logo";
	public static String storeLogo = "hema_logo";
	public static String photoLogo = "photo_logo";
	public static String serviceLogo = "service_logo";
	public static String hintLogo = "hint_logo";
}
