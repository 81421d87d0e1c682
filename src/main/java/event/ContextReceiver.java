/*
 * Consumer for screen-launch events: a single shared instance serves every event name. It opens
 * the Intent from the event's Bundle on the Context the event holds weakly, or for a result when
 * asked.
 */
package event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import event.base.ConsumerFactory;
import event.base.Event;
import event.base.EventConsumer;

/**
 * 界面跳转的消费者：用事件弱引用的Activity（或Context）启动参数中的Intent
 */
public class ContextReceiver implements EventConsumer<Bundle, Object> {

    private static final ContextReceiver receiver = new ContextReceiver();

    public static ConsumerFactory getConsumerFactory() {
        return new ConsumerFactory() {
            @Override
            public EventConsumer consumerFor(String event) {
                return receiver;
            }
        };
    }

    @Override
    public void deliver(Event<Bundle, Object> event) {
        Object target = event.getReference() == null ? null : event.getReference().get();
        Bundle request = event.params;
        // Returns quietly if the reference is missing or already cleared, if its referent is not a
        // Context, or if there are no params.
        if (!(target instanceof Context) || request == null) return;
        Intent intent = request.getParcelable("intent_intent");
        if (intent == null) return;
        // Only an Activity can start for a result. Any other Context, or a missing or false
        // intent_for_result, takes the plain startActivity path. A missing request code reads as
        // 0.
        if (target instanceof Activity && request.getBoolean("intent_for_result")) {
            ((Activity) target).startActivityForResult(intent, request.getInt("intent_request_code"));
        } else {
            ((Context) target).startActivity(intent);
        }
    }
}
