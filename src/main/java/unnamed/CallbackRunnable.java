/*
 * Runs the inherited task body first and afterwards reports its f and b values to the owner's d
 * method.
 */
package unnamed;

public class CallbackRunnable extends com.amap.api.mapcore.util.a.a {
    public final com.amap.api.mapcore.util.a listener;

    public CallbackRunnable(com.amap.api.mapcore.util.a owner) {
        super(null);
        this.listener = owner;
    }

    @Override
    public void run() {
        super.run();
        this.listener.d(super.f, super.b);
    }
}
