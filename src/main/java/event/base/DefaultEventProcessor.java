/*
 * Looks up a consumer by the event's category and model name and hands the event to it. With no
 * consumer, the event goes straight back to its listener.
 */
package event.base;

/**
 * 默认事件处理器：从事件类别注册的ConsumerFactory找到消费者并交付事件；没有消费者时事件直接回给监听者
 */
public class DefaultEventProcessor implements EventProcessor {

    @Override
    @SuppressWarnings("unchecked")
    public SendHandle process(final Event event) {
        ConsumerFactory factory = DefaultEventRouter.getRegistry().getConsumerFactory(event.type);
        final EventConsumer consumer = factory == null ? null : factory.consumerFor(event.modelName);
        if (consumer == null) {
            // The unanswered event is dispatched as is, so the listener still hears back.
            event.dispatch(event);
        } else {
            // Subclasses pick the thread by overriding deliver; the Runnable only wraps the
            // consumer call.
            deliver(event, new Runnable() {
                @Override
                public void run() {
                    consumer.deliver(event);
                }
            });
        }
        // The event itself is returned as the SendHandle.
        return event;
    }

    /**
     * Runs the delivery; here on the sender's thread.
     */
    protected void deliver(Event event, Runnable delivery) {
        delivery.run();
    }
}
