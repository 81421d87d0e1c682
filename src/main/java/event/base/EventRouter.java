/*
 * Chooses the processor that should handle a given event.
 */
package event.base;

/**
 * 事件路由器
 */
public interface EventRouter {
    EventProcessor route(Event event);
}
