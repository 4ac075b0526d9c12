/*
 * Stand-in for androidx RecyclerView's shrunk DefaultItemAnimator: the running change animations s,
 * a change's info a (its new holder in b), and a() that reports the end once nothing runs.
 */
package androidx.recyclerview.widget;

import java.util.ArrayList;

public class DefaultItemAnimator {
    public final ArrayList<RecyclerView.ViewHolder> s = new ArrayList<>();

    public static class a {
        public RecyclerView.ViewHolder a;
        public RecyclerView.ViewHolder b;

        public a(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.a = oldHolder;
            this.b = newHolder;
        }
    }

    public boolean isRunning() {
        return !s.isEmpty();
    }

    public void a() {
        if (!isRunning()) {
            onAnimationsFinished();
        }
    }

    public final void dispatchChangeStarting(RecyclerView.ViewHolder item, boolean oldItem) {
        onChangeStarting(item, oldItem);
    }

    public final void dispatchChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        onChangeFinished(item, oldItem);
    }

    public void onChangeStarting(RecyclerView.ViewHolder item, boolean oldItem) {
    }

    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
    }

    public void onAnimationsFinished() {
    }
}
