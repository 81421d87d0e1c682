/*
 * Keeps two lookup tables keyed by integer event type, one for consumer factories and one for
 * processors, inside a single lazily created instance that acts as both router and registry.
 * Registration fills the tables. route then looks up the processor for an event's type and falls
 * back to a shared default processor when none is registered.
 */
package event.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件路由和注册器：负责路由事件和注册事件
 */
public class DefaultEventRouter implements EventRouter, EventRegistry {

    /**
     * getRouter and getRegistry both return this object, so processors registered through the
     * registry are the ones route finds.
     */
    private static DefaultEventRouter instance;

    private Map<Integer, ConsumerFactory> consumerFactories;
    private Map<Integer, EventProcessor> processors;

    private DefaultEventProcessor defaultProcessor;

    private DefaultEventRouter() {
        consumerFactories = new HashMap<>();
        processors = new HashMap<>();
        defaultProcessor = new DefaultEventProcessor();
    }

    public static EventRouter getRouter() {
        if (instance == null)
            instance = new DefaultEventRouter();
        return instance;
    }

    public static EventRegistry getRegistry() {
        if (instance == null)
            instance = new DefaultEventRouter();
        return instance;
    }

    public EventProcessor route(Event event) {
        final EventProcessor processor = processors.get(event.type);
        // An unregistered type falls back to the default processor rather than null. For example,
        // type 5 gets the default processor when only type 3 is registered.
        return processor == null ? defaultProcessor : processor;
    }

    @Override
    public EventRegistry registerConsumerFactory(int type, ConsumerFactory factory) {
        // A null factory is ignored, so any earlier registration for that type stays. A later
        // non-null factory replaces the earlier one.
        if (factory != null)
            consumerFactories.put(type, factory);

        return this;
    }

    @Override
    public ConsumerFactory getConsumerFactory(int type) {
        return consumerFactories.get(type);
    }

    @Override
    public EventRegistry registerProcessor(int type, EventProcessor processor) {
        if (processor != null)
            processors.put(type, processor);

        return this;
    }

    @Override
    public EventProcessor getProcessor(int type) {
        return processors.get(type);
    }
}
