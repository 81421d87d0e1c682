/*
 * Factories turn arbitrary arguments into a builder, which sends the built event at once or after
 * a delay in a given time unit.
 */
package event.base;

import java.util.concurrent.TimeUnit;

/**
 * 工厂类
 *
 */
public abstract class EventFactory {

    public static final String NAME = "Event";

    public abstract Builder newBuilder(Object... args);

    public static abstract class Builder {

        public abstract SendHandle sendDelayed(long delay, TimeUnit unit);

        public abstract SendHandle send();
    }
}
