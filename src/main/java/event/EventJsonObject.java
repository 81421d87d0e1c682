package event;

import org.json.JSONObject;

/**
 * 事件应答用的JSON对象
 */
public class EventJsonObject extends JSONObject {
}
