/*
 * Builds its XML body by reflection over the fields this class declares. Each field becomes an int
 * element whose name attribute is the field name and whose text is the field's string form, all
 * inside an object root element.
 */
package mail139.launcher.net.request;

import java.lang.reflect.Field;

import mail139.launcher.utils.Logger;

import org.jetbrains.annotations.NotNull;

public class GetUserInfoRequest extends Request {

	private String Random ="0.9470901347328666"; 
			
	public GetUserInfoRequest() {
	}

	@Override
	protected @NotNull String toXmlString() {
		StringBuilder sb = new StringBuilder("<object>");
		Class<?> aClass = this.getClass();
		// getDeclaredFields returns only this class's own fields, so fields inherited from Request
		// are never written.
		Field[] fields = aClass.getDeclaredFields();
		for (Field field : fields) { // 去掉会报错的字段 shadow$_klass_
            try {
                // The two runtime-added fields named here are skipped; the comment above notes
                // that they fail.
                if(!"shadow$_klass_".equals(field.getName()) && !"shadow$_monitor_".equals(field.getName())) {
                    field.setAccessible(true);
                    Object o = field.get(this);
                    sb.append("<" + "int" +" " + "name" + "=" + "\"" + field.getName() + "\"" +">");
                    sb.append(String.valueOf(o).toString());
                    sb.append("</"+ "int"  +">");
                }
            } catch (Exception e) {
                Logger.log("request", e.getMessage());
            }
		}
		sb.append("</object>");
		return sb.toString();
	}

	@Override
	public int getStringType() {
		return 1;
	}

}
