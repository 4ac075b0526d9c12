package com.normezo.watch.transport.httpsupport.transporter.http;

/**
 * Runnable that queues the stasis task on its task manager and executes it.
 */
public class TrafficStasis$9 implements Runnable {
    public final TrafficStasis stasis;

    public TrafficStasis$9(TrafficStasis trafficSTasis) {
        stasis = trafficSTasis;
    }

    @Override
    public void run() {
        TrafficStasis.getTaskManager(stasis).next(TrafficStasis.getTask(stasis)).execute();
    }
}
