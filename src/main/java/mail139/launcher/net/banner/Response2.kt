/*
 * Holds the raw bytes and metadata of a network reply and turns the body into objects. The body is
 * decoded as UTF-8 and either mapped by Gson onto a Class or a generic Type, or scanned as XML
 * into a list of instances filled by reflection. The JSON paths return null when the body is
 * missing or cannot be parsed, logging the error under TAG. The XML path returns null only when
 * there is no body or parsing never starts; otherwise it returns whatever items were completed.
 */
package mail139.launcher.net.banner

import android.util.Xml
import com.google.gson.GsonBuilder
import mail139.launcher.utils.Logger
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * successfully, headers, url and actionId are only stored here; every method below reads data
 * alone.
 */
open class Response2(var successfully:Boolean, var data:ByteArray?, var headers:Map<String, String>?, var url:String, var actionId:String) {
    companion object {
        protected const val TAG = "response"
        protected const val DEFAULT_CHAR = "UTF-8"
        protected val DEFAULT_CHARSET: Charset = Charsets.UTF_8
    }

    /**
     * 从文本中解析出Json数据
     */
    open fun <T> fromJsonString(type: Class<T>): T? {
        var result: T? = null
        if (data != null) {
            try {
                val text = String(data!!, DEFAULT_CHARSET)
                // Only fields annotated with @Expose are filled, and dates must match the given
                // pattern with a numeric zone; a null body or any exception gives null, with the
                // exception logged.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
                result = gson.fromJson(text, type)
            } catch (e: Exception) {
                Logger.error(TAG, e.message)
            }
        }

        return result
    }

    /**
     * 从文本中解析出Json数据
     */
    open fun <T> fromJsonString(type: Type): T? {
        var result: T? = null
        if (data != null) {
            try {
                val text = String(data!!, DEFAULT_CHARSET)
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
                result = gson.fromJson(text, type)
            } catch (e: Exception) {
                Logger.error(TAG, e.message)
            }
        }

        return result
    }

    override fun toString(): String {
        // An absent body yields an empty string rather than null.
        var result = ""
        if (data == null) {
            return result
        }
        try {
            result = String(data!!, DEFAULT_CHARSET)
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
        }

        return result
    }

    /**
     * Builds one instance of c for each element whose tag equals c's simple name, ignoring case;
     * each child tag sets the declared String field with the same, case-sensitive name to the
     * child's text. For example, with class Banner and
     * <list><banner><title>A</title></banner></list> the result holds one Banner whose title is
     * "A". c needs a no-argument constructor.
     */
    open fun <T> parseXmlList(c: Class<T>): List<T>? {
        if (data == null) {
            return null
        }

        val inStream = ByteArrayInputStream(this.data!!)
        try {
            var datas: MutableList<T>? = null

            val pullParser = Xml.newPullParser()
            var item: Any? = null
            try {
                pullParser.setInput(inStream, "UTF-8")
                var event = pullParser.eventType
                // 循环读xml文件，知到文件结束为止
                while (event != XmlPullParser.END_DOCUMENT) {
                    when (event) {
                        // The list is created only at the document start, so if setInput fails the
                        // method returns null.
                        XmlPullParser.START_DOCUMENT -> datas = ArrayList<T>()
                        XmlPullParser.START_TAG -> {
                            try {
                                val name = pullParser.name
                                if (c.simpleName.equals(name, ignoreCase = true)) {
                                    item = c.newInstance() as Any

                                } else if (item != null) {
                                    // A missing field throws before nextText, so its text later
                                    // arrives as a plain TEXT event and is ignored; a non-String
                                    // field fails in set after nextText has already consumed the
                                    // child.
                                    val field = c.getDeclaredField(name)
                                    field.isAccessible = true
                                    val value = pullParser.nextText()
                                    field.set(item, value)
                                }
                            } catch (e: Exception) {
                                // 无法创建对象或字段不存在时跳过该标签
                            }

                            // After nextText the parser sits on the child's end tag, so stepping
                            // here skips past it instead of letting the END_TAG branch see it.
                            event = pullParser.next()
                            continue
                        }
                        XmlPullParser.END_TAG -> {
                            val name = pullParser.name
                            if (c.simpleName.equals(name, ignoreCase = true)) {
                                if (item != null && datas != null) {
                                    // An item is added only when its closing tag is reached, so an
                                    // element cut off by a parse error is dropped.
                                    datas.add(item as T)
                                }
                                item = null
                            }
                        }
                        else -> {
                        }
                    }
                    event = pullParser.next()
                }
            } catch (e: Exception) {
                // A parse error ends the loop, but the items completed before it are still
                // returned.
                Logger.error(TAG, e.message)
            }

            return datas
        } finally {
            inStream.close()
        }
    }
}
