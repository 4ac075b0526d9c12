package unnamed;

import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

public class ProgressTracker {
  public final Handler handler;
  public final GraphRequest request;
  public final long threshold;
  public long batchProgress;
  public long lastProgressReportBatchProgress;
  public long batchMax;

  public ProgressTracker(Handler handler, GraphRequest request) {
    this.request = request;
    this.handler = handler;
    // Read once, so later changes to the SDK setting do not affect this tracker.
    this.threshold = FacebookSdk.getOnProgressThreshold();
  }

  /**
   * Notifies that there is progress. If previous calls to this method have not triggered a call to the progress
   * callback, this call may not, either -- but when it decides to, it will notify with a combined value that corresponds to
   * all the previous calls.
   */
  public void addProgress(long size) {
    // With threshold 100 and batchMax 1000, adding 60 twice reports at 120; reaching 1000 reports
    // regardless of threshold.
    batchProgress += size;
    if (batchProgress >= lastProgressReportBatchProgress + threshold ||
        batchProgress >= batchMax) {
      notifyIfNeeded();
    }
  }

  /**
   * Notifies that more anticipated total is in place for the next notification to occur. This can be used to allow a
   * number of related actions to increase the progress target before triggering progress callbacks based on the
   * increased target.
   */
  public void addTotal(long size) {
    batchMax += size;
  }


  public void notifyIfNeeded() {
    // Nothing is reported when batchMax is 0 or the callback lacks progress support, and the
    // last-reported mark then stays put.
    if (batchProgress > lastProgressReportBatchProgress) {
      GraphRequest.Callback callback = request.getCallback();
      if (batchMax > 0 && (callback instanceof GraphRequest.OnProgressCallback)) {
        // Copied so a posted report carries the values from now, not from when the handler runs.
        final long localBatchProgress = batchProgress;
        final long localBatchMax = batchMax;
        final GraphRequest.OnProgressCallback progressCallback = (GraphRequest.OnProgressCallback) callback;
        // Without a handler the callback runs on the calling thread.
        if (handler == null) {
          progressCallback.onProgress(localBatchProgress, localBatchMax);
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              progressCallback.onProgress(localBatchProgress, localBatchMax);
            }
          });
        }
        lastProgressReportBatchProgress = batchProgress;
      }
    }
  }
}
