/*
 * Unchecked exception that carries a message about a repeated send.
 */
package event.base;

/**
 * 同一事件对象被重复发送
 */
public class EventAlreadySentException extends RuntimeException {
    public EventAlreadySentException(String message) {
        super(message);
    }
}
