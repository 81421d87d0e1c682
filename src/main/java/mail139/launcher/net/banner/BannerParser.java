/*
 * Turns a banner response body into an object of the caller's class. The UTF-8 bytes are cut to
 * begin at the first "{" and parsed as JSON. The first entry of the "web_160" array, or of
 * "web_159" when "web_160" is absent, supplies a "content" and a "hreflink" value. These are
 * rebuilt as a small JSON object with the keys imgUrl and linkUrl, which Gson maps onto only the
 * Expose-marked fields of the target class. List parsing is not supported here and returns null.
 */
package mail139.launcher.net.banner;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import mail139.launcher.utils.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求条幅返回数据转化器
 */
public class BannerParser extends Response2 {

	public BannerParser(boolean successfully, byte[] data,
			Map<String, String> headers, @NotNull String url,
			@NotNull String actionId) {
		super(successfully, data, headers, url, actionId);
	}
	
	/**
	 * Copies the state of an existing Response2 so its bytes can be read with this class's parsing
	 * rules.
	 */
	public BannerParser(Response2 response2) {
		super(response2.getSuccessfully(), 
				response2.getData(), 
				response2.getHeaders(),
				response2.getUrl(), 
				response2.getActionId());
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
		public @Nullable <T> T  fromJsonString(@NotNull Class<T> clazz) {
		if (getData() != null) {
			try {
				String dataStr = new String(getData(), "UTF-8");
				// Anything before the first brace is dropped. A body with no brace at all returns
				// null without parsing.
				int i = dataStr.indexOf("{");
				if (i < 0) {
					return null;
				}
				dataStr = dataStr.substring(i);
				JSONObject root = new JSONObject(dataStr);
				JSONArray web_160JsonArray = root.optJSONArray("web_160");
				JSONArray web_159JsonArray;
				// 没有 web_160 时退回 web_159
				if(web_160JsonArray == null){
					web_159JsonArray = root.optJSONArray("web_159");
					web_160JsonArray  = web_159JsonArray;
				}
				// If neither array exists, this line throws NullPointerException. An empty array
				// makes getJSONObject throw JSONException. Both are caught below and end in null.
				JSONObject contentJSONObjectItem = web_160JsonArray.getJSONObject(0);
				// optString gives "" for a missing key, so an absent link or image reaches Gson as
				// an empty string, not null.
				String hrefLink = contentJSONObjectItem.optString("hreflink");
				String imageUrl = contentJSONObjectItem.optString("content");
				String requestJson = new JSONObject()
						.put("imgUrl", imageUrl)
						.put("linkUrl", hrefLink)
						.toString();
				return new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().excludeFieldsWithoutExposeAnnotation()
				.create().fromJson(requestJson, clazz);
			} catch (JSONException e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public @Nullable <T> List<T> parseXmlList(@NotNull Class<T> clazz) {
		return null;
	}
	
}
