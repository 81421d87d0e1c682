/*
 * Callback that handles an event typed by its two type parameters.
 */
package event.base;

/**
 * 事件监听者接口
 */
public interface EventListener<V, T> {
    void handle(Event<V, T> event);
}
