/*
 * Supplies the event consumer chosen for a given event name string.
 */
package event.base;

/**
 * 消费者工厂：返回事件消费者
 */
public interface ConsumerFactory {
    EventConsumer consumerFor(String event);
}
