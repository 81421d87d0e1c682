/*
 * Lets a caller cancel a send, check whether it happened, and get its event.
 */
package event.base;

/**
 * 事件发送处理
 */
public interface SendHandle {
    void cancel();

    boolean isSent();

    <V, T> Event<V, T> getEvent();
}
