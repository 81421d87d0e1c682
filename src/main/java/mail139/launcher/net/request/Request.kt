/*
 * Base for outgoing request bodies: a subclass declares its payload as fields and picks a format
 * through getStringType, and the base turns those fields into JSON, XML, a key=value string or a
 * form parameter map. toString dispatches on the format, while toRequestMap is the separate entry
 * point for form data. The XML, URL and form paths read the subclass's declared fields by
 * reflection, skipping the fields named shadow$_klass_ and shadow$_monitor_, and they log and skip
 * any field that cannot be read.
 */
package mail139.launcher.net.request

import cn.evledex.http.base.RequestMap
import com.google.gson.GsonBuilder
import mail139.launcher.utils.Logger
import java.io.File
import java.io.InputStream

abstract class Request {
    /**
     * 获取数据的混合类型
     * @return 混合类型
     */
    abstract fun getStringType(): Int

    override fun toString(): String {
        var result: String
        // STRING_TYPE_FORM_DATA and any unknown value fall through to Object.toString; form data
        // is produced by toRequestMap instead.
        when (getStringType()) {
            STRING_TYPE_JSON -> {
                result = toJsonString()
            }

            STRING_TYPE_XML -> {
                result = toXmlString()
            }

            STRING_TYPE_URL -> {
                result = toUrlEncodeString()
            }

            else -> {
                result = super.toString()
            }
        }

        return result
    }

    /**
     * 表单类型时转为请求参数表，否则返回null
     *
     * @return
     */
    fun toRequestMap(): RequestMap? {
        var params: RequestMap? = null
        val stringType = getStringType()
        when (stringType) {
            STRING_TYPE_FORM_DATA -> {
                params = RequestMap()
                val objClass = javaClass
                // Only fields declared on the concrete runtime class are listed; fields inherited
                // from an intermediate class are not included.
                val fields = objClass.declaredFields
                var i = 0
                val len = fields.size
                while (i < len) {
                    val field = fields[i]
                    try {
                        // shadow$_monitor_  shadow$_klass_
                        if ("shadow\$_klass_" == field.name || "shadow\$_monitor_" == field.name) {
                            i++
                            continue
                        }
                        field.isAccessible = true
                        val obj = field.get(this)
                        // A File is put as a File value, and an InputStream is put with the field
                        // name as an extra argument; every other value goes in as its toString
                        // text.
                        if (obj is File) {
                            params.put(field.name, obj)
                        } else if (obj is InputStream) {
                            params.put(field.name, obj, field.name)
                        } else {
                            // A null field makes !! throw. The exception is caught, so that field
                            // is left out of the map and the remaining fields are still added.
                            params.put(field.name, obj!!.toString())
                        }
                    } catch (e: Exception) {
                        Logger.error(TAG, e.message)
                    }

                    i++
                }
            }
        }

        return params
    }

    /**
     * 类似：key=value&key1=value1 的格式
     *
     * @return
     */
    protected open fun toUrlEncodeString(): String {
        // Values are appended with toString and without encoding, and null becomes "null"; for
        // fields a = 1 and b = "x" the loop builds "a=1&b=x&".
        val stringBuilder = StringBuilder("")
        val objClass = javaClass
        val fields = objClass.declaredFields
        var i = 0
        val len = fields.size
        while (i < len) {
            val field = fields[i]
            try {
                // shadow$_monitor_  shadow$_klass_
                if ("shadow\$_klass_" == field.name || "shadow\$_monitor_" == field.name) {
                    i++
                    continue
                }
                field.isAccessible = true
                val obj = field.get(this)
                stringBuilder.append(field.name)
                stringBuilder.append("=$obj&")
            } catch (e: Exception) {
                Logger.error(TAG, e.message)
            }

            i++
        }
        // Removes the trailing & left by the last field.
        stringBuilder.deleteCharAt(stringBuilder.length - 1)

        return stringBuilder.toString()
    }

    /**
     * 转为json格式的数据
     *
     * @return
     */
    protected open fun toJsonString(): String {
        // Only @Expose fields of this request are written, and null values are kept as explicit
        // nulls.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
        return gson.toJson(this)
    }

    /**
     * 转为xml格式的数据
     *
     * @return
     */
    protected open fun toXmlString(): String {
        // Each field becomes <string name="field">value</string> inside a single <object> root;
        // for a field title holding a<b this yields <string name="title">a&lt;b</string>.
        val stringBuilder = StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>")
        stringBuilder.append("<object>")
        val objClass = javaClass
        val fields = objClass.declaredFields
        var i = 0
        val len = fields.size
        while (i < len) {
            val field = fields[i]
            try {
                // shadow$_monitor_  shadow$_klass_
                if ("shadow\$_klass_" == field.name || "shadow\$_monitor_" == field.name) {
                    i++
                    continue
                }
                field.isAccessible = true
                val obj = field.get(this)
                stringBuilder.append("<string name=\"" + field.name + "\">")
                // A null field is written as the text null, which looks the same as the string
                // "null".
                stringBuilder.append(escapeXml(obj?.toString() ?: "null"))
                stringBuilder.append("</string>")
            } catch (e: Exception) {
                Logger.error(TAG, e.message)
            }

            i++
        }
        stringBuilder.append("</object>")
        return stringBuilder.toString()
    }

    private fun escapeXml(value: String): String {
        // & must be replaced first; otherwise the & in entities added by the later replacements
        // would be escaped again, turning &lt; into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;")
    }

    companion object {
        protected const val TAG = "request"
        /**
         * Format codes returned by getStringType: toString handles JSON, XML and URL, and
         * toRequestMap handles only FORM_DATA.
         */
        const val STRING_TYPE_JSON = 0
        const val STRING_TYPE_XML = 1
        const val STRING_TYPE_URL = 2
        const val STRING_TYPE_FORM_DATA = 4
    }
}
