/*
 * Stand-in for androidx RecyclerView (not used by the app; its shrunk DefaultItemAnimator members
 * match no served version): the ViewHolder type.
 */
package androidx.recyclerview.widget;

import android.view.View;

public class RecyclerView {
    public abstract static class ViewHolder {
        public final View itemView;

        /**
         * Accepts a null itemView here, whereas RecyclerView's ViewHolder throws
         * IllegalArgumentException for one.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
