/*
 * Fluent builder that fills a single Event in place, and each setter returns the builder. build()
 * returns that same instance rather than a copy, so any setter called after build, or a second
 * build, changes the event already handed out.
 */
package event.base;

import java.lang.ref.WeakReference;

/**
 * 请求构建器：填写事件的各项，build()得到可发送的Event
 */
public class RequestBuilder<V, T> {
    private final Event<V, T> event = new Event<>();

    public RequestBuilder<V, T> setCategory(int category) {
        event.type = category;
        return this;
    }

    public RequestBuilder<V, T> setModel(String model) {
        event.modelName = model;
        return this;
    }

    public RequestBuilder<V, T> setOperation(int operation) {
        event.requestId = operation;
        return this;
    }

    public RequestBuilder<V, T> setParams(V params) {
        event.params = params;
        return this;
    }

    public RequestBuilder<V, T> setTimestamp(long timestamp) {
        event.timestamp = timestamp;
        return this;
    }

    public RequestBuilder<V, T> setSender(EventSender sender) {
        event.sender = sender;
        return this;
    }

    /** The factory that runs the request on the consumer's side. */
    public RequestBuilder<V, T> setFactory(EventFactory factory) {
        event.factory = factory;
        return this;
    }

    /** The factory that hands the answer back to the listener. */
    public RequestBuilder<V, T> setAlternateFactory(EventFactory factory) {
        event.alternateFactory = factory;
        return this;
    }

    public RequestBuilder<V, T> setListener(EventListener<V, T> listener) {
        event.listener = listener;
        return this;
    }

    /** The caller's Activity or Context, held weakly. */
    public RequestBuilder<V, T> setReference(WeakReference<?> reference) {
        event.reference = reference;
        return this;
    }

    public Event<V, T> build() {
        // A timestamp of 0 counts as unset and is replaced by the current time, so an event can't
        // be built with timestamp 0.
        if (event.timestamp == 0) event.timestamp = System.currentTimeMillis();
        // The id joins model, operation and timestamp. For example, model "mail", operation 3 and
        // timestamp 42 give "mail:3:42", and a null model gives "null:3:42". Two builds with the
        // same model, operation and millisecond share one id.
        event.actionId = event.modelName + ":" + event.requestId + ":" + event.timestamp;
        return event;
    }
}
