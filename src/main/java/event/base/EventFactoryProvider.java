/*
 * Holds two event factories, created once when the class loads, and hands them out. getFactory
 * returns the same default instance as getDefaultFactory.
 */
package event.base;

/**
 * 提供事件工厂
 */
@SuppressWarnings("WeakerAccess")
public class EventFactoryProvider {
    private static final EventFactory defaultFactory = new DefaultEventFactory();
    private static final EventFactory alternateFactory = new AlternateEventFactory();

    public static EventFactory getDefaultFactory() {
        return defaultFactory;
    }

    public static EventFactory getAlternateFactory() {
        return alternateFactory;
    }

    public static EventFactory getFactory() {
        return defaultFactory;
    }
}
