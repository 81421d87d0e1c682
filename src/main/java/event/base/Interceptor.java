/*
 * Hook that can stop an event at its send or dispatch stage.
 */
package event.base;

/**
 * 事件拦截器：返回true时该阶段的事件被拦截，不再继续
 */
public interface Interceptor {
    enum EventState {SEND, DISPATCH}

    boolean intercept(EventState state, Event event);
}
