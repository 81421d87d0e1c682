/*
 * Receives an event typed by its two type parameters.
 */
package event.base;

/**
 * 事件消费者接口
 */
public interface EventConsumer<V, T> {
    void deliver(Event<V, T> event);
}
