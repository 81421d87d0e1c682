package mail139.launcher.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches private fields and methods by name: of an object, or the static ones of a Class.
 */
public final class ReflectUtils {
    private final Object target;
    private final Class<?> type;

    private ReflectUtils(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    /** A Class gives its static members; any other object its own. */
    public static ReflectUtils wrap(Object target) {
        return target instanceof Class ? new ReflectUtils(null, (Class<?>) target) : new ReflectUtils(target, target.getClass());
    }

    public ReflectUtils setField(String name, Object value) throws ReflectiveOperationException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
                return this;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** Calls the first method of that name that takes as many arguments. */
    public Object invoke(String name, Object... args) throws ReflectiveOperationException {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                    method.setAccessible(true);
                    return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
