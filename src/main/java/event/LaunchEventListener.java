/*
 * Processor that runs each consumer delivery through the event's alternate factory instead of
 * inline.
 */
package event;

import event.base.DefaultEventProcessor;
import event.base.Event;

/**
 * 类别1（界面跳转）的事件处理器：消费者在备用工厂（主线程）上接收事件
 */
public class LaunchEventListener extends DefaultEventProcessor {

    @Override
    protected void deliver(Event event, Runnable delivery) {
        event.getAlternateFactory().newBuilder(delivery).send();
    }
}
