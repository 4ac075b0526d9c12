/*
 * Checks how ProgressTracker reports to a GraphRequest's progress callback when the threshold is
 * 100. Progress records each (current, max) pair it receives in reports. setUp uses reflection to
 * mark the SDK as initialized and then sets the threshold, and tearDown clears the flag again.
 * Each test drives the tracker with addTotal and addProgress and then counts what was recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTrackerTest {
    /**
     * Both tests use this list, but JUnit builds a new test instance for each test method, so each
     * test starts with it empty.
     */
    private final List<long[]> reports = new ArrayList<>();

    private class Progress implements GraphRequest.OnProgressCallback {
        @Override
        public void onProgress(long current, long max) {
            reports.add(new long[]{current, max});
        }

        @Override
        public void onCompleted(GraphResponse response) {
        }
    }

    // The SDK's start-up (app settings from Facebook's servers) is not what is tested: only its flag is set.
    private static void setSdkInitialized(boolean initialized) throws Exception {
        // The field is private and static, so it is made accessible and then set with null as the
        // instance.
        Field field = FacebookSdk.class.getDeclaredField("sdkInitialized");
        field.setAccessible(true);
        field.set(null, initialized);
    }

    @Before
    public void setUp() throws Exception {
        setSdkInitialized(true);
        FacebookSdk.setOnProgressThreshold(100);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the static flag so that an initialized SDK does not carry over into other tests
        // run in the same JVM.
        setSdkInitialized(false);
    }

    @Test
    public void reportsOncePastTheThresholdAndAtTheEnd() {
        GraphRequest request = new GraphRequest();
        request.setCallback(new Progress());
        ProgressTracker tracker = new ProgressTracker(null, request);
        tracker.addTotal(1000);

        // 60 out of 1000 is still under the threshold of 100, so nothing is reported.
        tracker.addProgress(60);
        assertEquals(0, reports.size());
        // The running total of 120 passes 100, giving one report of (120, 1000).
        tracker.addProgress(60);
        assertEquals(1, reports.size());
        assertEquals(120, reports.get(0)[0]);
        assertEquals(1000, reports.get(0)[1]);
        // 170 is only 50 past the last report at 120, so there is no new report.
        tracker.addProgress(50);
        assertEquals(1, reports.size());
        // Reaching the total of 1000 gives the second report, with current at 1000.
        tracker.addProgress(830);
        assertEquals(2, reports.size());
        assertEquals(1000, reports.get(1)[0]);
    }

    @Test
    public void reportsNothingWithoutAProgressCallbackOrTotal() {
        GraphRequest request = new GraphRequest();
        // This is a plain callback, not an OnProgressCallback, so even progress past the total is
        // not reported to it.
        request.setCallback(response -> reports.add(new long[0]));
        ProgressTracker plain = new ProgressTracker(null, request);
        plain.addTotal(100);
        plain.addProgress(500);

        // This tracker has a progress callback but no addTotal call, and it reports nothing
        // either.
        request.setCallback(new Progress());
        new ProgressTracker(null, request).addProgress(500);

        // The lambda would add an empty array if it ran, so a count of zero also shows that
        // onCompleted was never called.
        assertEquals(0, reports.size());
    }
}
