package event.base;

import java.lang.ref.WeakReference;

/**
 * 事件：一次请求及其应答，由RequestBuilder创建，经EventSender发送；它本身也是发送后的SendHandle
 */
public class Event<V, T> implements SendHandle {
    /** Category: picks the processor and the consumer factory (0 models, 1 screen launches). */
    public int type;
    /** Name of the consumer within the category, e.g. the model's registered name. */
    public String modelName;
    /** Operation the consumer performs. */
    public int requestId;
    public V params;
    public T response;
    /** Identifies this request in the consumer's callbacks. */
    public String actionId;
    public long timestamp;
    public EventSender sender;
    public boolean sent;

    EventListener<V, T> listener;
    EventFactory factory;
    EventFactory alternateFactory;
    WeakReference<?> reference;
    Interceptor interceptor;
    EventProcessor processor;
    private volatile boolean cancelled;

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public EventProcessor getProcessor() {
        return processor;
    }

    public EventFactory getFactory() {
        return factory != null ? factory : EventFactoryProvider.getDefaultFactory();
    }

    public EventFactory getAlternateFactory() {
        return alternateFactory != null ? alternateFactory : EventFactoryProvider.getAlternateFactory();
    }

    public WeakReference<?> getReference() {
        return reference;
    }

    public SendHandle send() {
        return sender != null ? sender.send(this) : EventSender.getInstance().send(this);
    }

    /**
     * Hands the answered event back to its listener through the alternate factory (the main thread),
     * unless the request was cancelled.
     */
    public void dispatch(final Event<V, T> event) {
        final EventListener<V, T> target = listener;
        if (target == null || cancelled) return;
        getAlternateFactory().newBuilder(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) target.handle(event);
            }
        }).send();
    }

    /** Drops what the event holds once its listener is done with it. */
    public void recycle() {
        listener = null;
        reference = null;
        response = null;
        params = null;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A, B> Event<A, B> getEvent() {
        return (Event<A, B>) this;
    }
}
