/*
 * Passes paramId and flag to target through two static calls. It then resets the target's render
 * time. Any Throwable is only printed.
 */
package unnamed;

public class RenderStateRunnable implements Runnable {
    public final int paramId;
    public final boolean flag;
    public final com.amap.api.mapcore.util.a target;

    public RenderStateRunnable(com.amap.api.mapcore.util.a target, int paramId, boolean flag) {
        this.target = target;
        this.paramId = paramId;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            com.amap.api.mapcore.util.a.a(this.target, this.paramId, 2, this.flag);
            // A flag of true is sent as 0 and false as 1.
            com.amap.api.mapcore.util.a.k(this.target).setParamater(this.paramId, 2033, this.flag?0:1, 0, 0, 0);
            // Reached only when both calls above complete without throwing.
            this.target.resetRenderTimeLong();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
