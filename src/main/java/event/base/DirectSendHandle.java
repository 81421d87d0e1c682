/*
 * Send handle for an event finished without running a processor. It only carries the event, always
 * reports it as sent, and cancel does nothing.
 */
package event.base;

/**
 * 直接发送的SendHandle
 */
public class DirectSendHandle implements SendHandle {
    private Event event;

    public DirectSendHandle() {

    }

    public DirectSendHandle(Event event) {
        this.event = event;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSent() {
        return true;
    }

    @Override
    public <V, T> Event<V, T> getEvent() {
        return event;
    }
}
