/*
 * Registers and looks up consumer factories and processors by integer event type. Both register
 * methods return the registry, so calls can be chained.
 */
package event.base;

/**
 * 事件注册器：负责注册事件
 *
 */
public interface EventRegistry {


    EventRegistry registerConsumerFactory(int eventType, ConsumerFactory consumerFactory);

    ConsumerFactory getConsumerFactory(int eventType);

    EventRegistry registerProcessor(int eventType, EventProcessor processor);

    EventProcessor getProcessor(int eventType);

}
