/*
 * Takes an event, processes it and returns the handle for that send.
 */
package event.base;

/**
 * 事件处理器
 */
public interface EventProcessor {
    String NAME = "Event";

    SendHandle process(Event event);
}
