package mail139.launcher.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches private members by name. Wrapping a Class works on its static members, wrapping any other
 * object on that instance's members; fields and methods are looked up in the class and its
 * superclasses.
 */
public class ReflectUtils {
    private final Class<?> type;
    private final Object target;

    private ReflectUtils(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtils wrap(Object object) {
        return object instanceof Class ? new ReflectUtils((Class<?>) object, null) : new ReflectUtils(object.getClass(), object);
    }

    public ReflectUtils setField(String name, Object value) throws ReflectiveOperationException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && (target != null || Modifier.isStatic(field.getModifiers()))) {
                    field.setAccessible(true);
                    field.set(target, value);
                    return this;
                }
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    public Object invoke(String name, Object... args) throws ReflectiveOperationException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length
                        && (target != null || Modifier.isStatic(method.getModifiers()))) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
