/*
 * Builds a ModUserInfo XML body by reflection. Each declared field becomes an element named
 * exactly after the field. This makes the capitalised field names AddrFirstName and MobilePhone
 * the tag names, so renaming a field changes the XML that is sent.
 */
package mail139.launcher.net.request;

import android.text.TextUtils;

import java.lang.reflect.Field;

import mail139.launcher.utils.Logger;

import org.jetbrains.annotations.NotNull;

public class UpdateUserInfoRequest extends Request {

	/**
	 * Both fields start as empty strings, so unset values produce empty elements rather than the
	 * text "null".
	 */
	private String AddrFirstName = "";
	private String MobilePhone = "";
	public UpdateUserInfoRequest() {
		
	}
	
	public UpdateUserInfoRequest(String addrFirstName, String mobilePhone) {
		this.AddrFirstName = addrFirstName;
		this.MobilePhone = mobilePhone;
	}

	public String getAddrFirstName() {
		return AddrFirstName;
	}

	public void setAddrFirstName(String addrFirstName) {
		AddrFirstName = addrFirstName;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	@Override
	protected @NotNull String toXmlString() {
		StringBuilder sb = new StringBuilder("<ModUserInfo>");
        Class<?> aClass = this.getClass();
        // Elements follow the order that getDeclaredFields returns, and the Java platform does not
        // promise that this is declaration order.
        Field[] fields = aClass.getDeclaredFields();
        for (Field field : fields) { // 去掉会报错的字段 shadow$_klass_
            try {
                if(!"shadow$_klass_".equals(field.getName()) && !"shadow$_monitor_".equals(field.getName())) {
                    field.setAccessible(true);
                    Object o = field.get(this);
                    sb.append("<" +field.getName() +">");
                    // Escapes markup characters, so A&B is sent as A&amp;B. A null field becomes
                    // the text "null".
                    sb.append(TextUtils.htmlEncode(String.valueOf(o)));
                    sb.append("</" +field.getName()  +">");
                }
            } catch (Exception e) {
                Logger.log("request", e.getMessage());
            }
        }
        sb.append("</ModUserInfo>");
        return sb.toString();
	}

	@Override
	public int getStringType() {
		return 1;
	}

	
}
