/*
 * Processor that runs each consumer delivery through the event's own factory instead of inline.
 */
package event;

import event.base.DefaultEventProcessor;
import event.base.Event;

/**
 * 类别0（model）的事件处理器：消费者在事件的工厂（后台线程）上接收事件
 */
public class MainEventListener extends DefaultEventProcessor {

    @Override
    protected void deliver(Event event, Runnable delivery) {
        event.getFactory().newBuilder(delivery).send();
    }
}
