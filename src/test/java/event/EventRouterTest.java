/*
 * Tests the event router for two registered categories. Category 0 routes a model request to a
 * consumer and brings the answer back to a listener on the main thread. Category 1 starts an
 * intent from an activity held by a weak reference. Before each test the registry gets a consumer
 * factory and a processor for both categories. Requests are built with RequestBuilder and sent
 * through the EventSender singleton. Answers from category 0 come from another thread and are
 * posted to the main looper, so awaitMain keeps idling that looper until the test's latch opens.
 */
package event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import event.base.ConsumerFactory;
import event.base.DefaultEventRouter;
import event.base.Event;
import event.base.EventAlreadySentException;
import event.base.EventConsumer;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventRouterTest {

    /** A model of category 0: answers op 7 with "<model>:<param>" from a background thread. */
    private static final EventConsumer<Bundle, String> ECHO_MODEL = new EventConsumer<Bundle, String>() {
        // Writes the response into the event and hands the event back through dispatch; that
        // answer is what later reaches the request's listener.
        @Override
        public void deliver(Event<Bundle, String> event) {
            // The last part records whether deliver ran on the main looper, so the first test can
            // prove the consumer answered off the main thread.
            event.response = event.modelName + ":" + event.params.getString("q") + ":" + event.requestId
                    + ":" + (Looper.myLooper() == Looper.getMainLooper());
            event.dispatch(event);
        }
    };

    /**
     * Runs before every test, wiring both categories through the static registry that send uses.
     */
    @Before
    public void register() {
        // as MailLauncherApplication.onCreate registers both categories
        DefaultEventRouter.getRegistry().registerConsumerFactory(0, new ConsumerFactory() {
            @Override
            public EventConsumer consumerFor(String model) {
                // Any model other than echo_model gets no consumer; the second test shows that
                // such a request still reaches its listener, with a null response.
                return "echo_model".equals(model) ? ECHO_MODEL : null;
            }
        }).registerProcessor(0, new MainEventListener())
                .registerConsumerFactory(1, ContextReceiver.getConsumerFactory())
                .registerProcessor(1, new LaunchEventListener());
    }

    /**
     * Builds a category 0, operation 7 request with q set to hello. Its listener records the
     * response plus whether it ran on the main looper, then opens the latch.
     */
    private Event<Bundle, String> request(String model, final AtomicReference<String> answer, final CountDownLatch answered) {
        Bundle params = new Bundle();
        params.putString("q", "hello");
        return new RequestBuilder<Bundle, String>()
                .setCategory(0)
                .setModel(model)
                .setOperation(7)
                .setParams(params)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setListener(new EventListener<Bundle, String>() {
                    @Override
                    public void handle(Event<Bundle, String> event) {
                        answer.set(event.response + "|main=" + (Looper.myLooper() == Looper.getMainLooper()));
                        answered.countDown();
                    }
                })
                .build();
    }

    /**
     * Polls up to 200 times at 10 ms (about two seconds), idling the main looper each round so
     * posted listener calls run. It returns as soon as the latch opens; on timeout it simply
     * returns and leaves the following assertions to report.
     */
    private static void awaitMain(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void modelRequestReachesConsumerAndAnswersOnMainThread() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        Event<Bundle, String> event = request("echo_model", answer, answered);
        // Sending returns a handle used to check the send and, in the next test, to cancel it.
        SendHandle handle = event.send();
        awaitMain(answered);
        assertTrue(handle.isSent());
        // Read part by part: the model name, the q param, the request id (here 7, the operation),
        // false for deliver off the main looper, then main=true for the listener.
        assertEquals("echo_model:hello:7:false|main=true", answer.get());
        // A second send of the same event must throw EventAlreadySentException; reaching the
        // AssertionError means it did not.
        try {
            event.send();
            throw new AssertionError("sent twice");
        } catch (EventAlreadySentException expected) {
        }
    }

    @Test
    public void cancelledRequestNeverReachesListenerAndUnknownModelAnswersEmpty() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        // Cancelled at once after sending: after the full two-second wait the listener has still
        // not written, so answer stays null.
        request("echo_model", answer, answered).send().cancel();
        awaitMain(answered);
        assertNull(answer.get());

        CountDownLatch unknown = new CountDownLatch(1);
        // Reuses the same answer holder; the null response concatenates to the text null, and it
        // still arrives on the main thread.
        request("no_such_model", answer, unknown).send();
        awaitMain(unknown);
        assertEquals("null|main=true", answer.get());
    }

    @Test
    public void launchRequestStartsIntentForResultFromWeakActivity() {
        // The activity is held only through a WeakReference in the request, as the router receives
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent target = new Intent("mail139.launcher.TEST");
        Bundle request = new Bundle();
        request.putParcelable("intent_intent", target);
        request.putBoolean("intent_for_result", true);
        request.putInt("intent_request_code", 10);
        // as BaseActivity.letsGo builds it
        new RequestBuilder<Bundle, Object>().setParams(request)
                .setCategory(1)
                .setOperation(10)
                .setReference(new WeakReference<Activity>(activity))
                .setFactory(EventFactoryProvider.getAlternateFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .build()
                .send();
        // One idle of the main looper is enough here, as no background thread is involved in a
        // launch.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("mail139.launcher.TEST", started.intent.getAction());
        assertEquals(10, started.requestCode);

        // The same bundle with for_result false is sent with no operation, factory or sender set,
        // and is still started.
        request.putBoolean("intent_for_result", false);
        new RequestBuilder<Bundle, Object>().setParams(request).setCategory(1)
                .setReference(new WeakReference<Activity>(activity)).build().send();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("mail139.launcher.TEST", started.intent.getAction());
        // Robolectric records a plain startActivity with request code -1, so this shows the intent
        // was started without asking for a result.
        assertEquals(-1, started.requestCode);
    }
}
