/*
 * Sends an event and returns a handle. send lets the event's interceptor stop it first, then
 * records this sender, rejects a repeat send and dispatches. dispatch prefers the event's own
 * processor over the router's choice and checks the interceptor again before processing.
 */
package event.base;

/**
 * 事件发送器
 */
public class EventSender {

    private static EventSender instance;

    public static EventSender getInstance() {
        if (instance == null)
            instance = new EventSender();
        return instance;
    }

    public SendHandle send(Event event) {
        SendHandle handle;
        if (event.getInterceptor() != null && event.getInterceptor().intercept(Interceptor.EventState.SEND, event)) {
            return new DirectSendHandle(event);
        }

        event.sender = this;

        // An event object can be sent only once. The flag is set only after dispatch returns, so a
        // dispatch that throws leaves the event unsent.
        if (event.sent)
            throw new EventAlreadySentException("event repeat send," +
                    "the event object connot send repeatedly!");

        handle = dispatch(event);
        event.sent = true;
        return handle;
    }

    /**
     * 事件分发
     *
     * @param event 事件
     * @return 事件处理句柄
     */
    protected SendHandle dispatch(Event event) {

        if (event == null) {
            throw new NullPointerException("the event is null, cannot send.");
        } else {
            EventProcessor processor;
            if (event.getProcessor() != null) {
                processor = event.getProcessor();
            } else
                processor = DefaultEventRouter.getRouter().route(event);

            // An interception at the DISPATCH stage returns a direct handle without processing. A
            // null processor falls back to a new default processor.
            return event.getInterceptor() != null && event.getInterceptor().intercept(Interceptor.EventState.DISPATCH, event) ?
                    new DirectSendHandle(event) :
                    processor != null ? processor.process(event)
                            : new DefaultEventProcessor().process(event);
        }
    }


}
