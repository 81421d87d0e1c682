package mail139.launcher.model.base.manager

import android.content.Context
import event.base.ConsumerFactory
import event.base.EventConsumer
import mail139.launcher.model.base.ModelFilter
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the app's models by name: each is built once through its private constructor, delivered
 * events as the category-0 consumer, and called through a proxy over ModelFilter.
 */
class ModelManager private constructor() {
    private val models = ConcurrentHashMap<String, Any>()
    private val proxies = ConcurrentHashMap<String, Any>()

    fun register(context: Context, modelClass: Class<*>, name: String) {
        val constructor = modelClass.getDeclaredConstructor()
        constructor.isAccessible = true
        val model = constructor.newInstance()
        val interfaces = LinkedHashSet<Class<*>>()
        var type: Class<*>? = modelClass
        while (type != null) {
            interfaces.addAll(type.interfaces)
            type = type.superclass
        }
        models[name] = model
        proxies[name] = Proxy.newProxyInstance(modelClass.classLoader, interfaces.toTypedArray(),
                ModelFilter.obtain(model, context.applicationContext ?: context))
    }

    /** The model's proxy, which implements its biz interfaces; null for an unknown name. */
    fun getModel(name: String?): Any? = if (name == null) null else proxies[name]

    companion object {
        private val instance = ModelManager()

        @JvmStatic
        fun getInstance(): ModelManager = instance

        /** Finds the registered model that consumes an event of category 0 by its name. */
        @JvmStatic
        fun getConsumerFactory(): ConsumerFactory =
                ConsumerFactory { name -> if (name == null) null else instance.models[name] as? EventConsumer<*, *> }
    }
}
