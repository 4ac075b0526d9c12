/*
 * Ties the change animation of one RecyclerView item to the item animator: the start is reported
 * through dispatchChangeStarting, and the end resets the view, reports dispatchChangeFinished,
 * drops info.b from s and then calls a().
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class ChangeAnimatorListener extends AnimatorListenerAdapter {
    public final DefaultItemAnimator.a info;
    public final View view;
    public final DefaultItemAnimator itemAnimator;
    public final ViewPropertyAnimator animator;

    public ChangeAnimatorListener(DefaultItemAnimator itemAnimator, DefaultItemAnimator.a info, ViewPropertyAnimator animator, View view) {
        this.itemAnimator = itemAnimator;
        this.info = info;
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Detaching first keeps a reused ViewPropertyAnimator from calling this listener again for
        // a later animation.
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        // The false flag reports info.b as the new-item side of the change rather than the old
        // one.
        this.itemAnimator.dispatchChangeFinished(this.info.b, false);
        this.itemAnimator.s.remove(this.info.b);
        this.itemAnimator.a();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.itemAnimator.dispatchChangeStarting(this.info.b, false);
    }
}
