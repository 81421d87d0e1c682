package mail139.launcher.bean;

/**
 * A message posted on the EventBus: its what-code and an optional payload.
 */
public class EventBusMessage {
    private int what;
    private Object obj;
    private int arg1;

    public EventBusMessage(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }
}
