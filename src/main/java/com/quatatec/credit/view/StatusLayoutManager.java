/*
 * Switches a wrapped view between four children found by id (content, progress, error and empty),
 * showing one and hiding the rest, with an optional alpha fade. Builder looks up these children
 * under a root view. build() collects the non-null ones into the list that switchView walks, then
 * inflates the caller's layout into the content container. A new manager treats the progress
 * container as already visible without touching any visibility. Each direction of fade keeps one
 * animator, which is ended and replaced on the next fade in that direction.
 */
package com.quatatec.credit.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.location.R;

import java.util.ArrayList;
import java.util.List;

public class StatusLayoutManager {
    public static final int defaultLayoutId = R.layout.layout_load_base;
    /**
     * Fade length in milliseconds, used for fading in and fading out.
     */
    public static final int animDuration = 500;

    /**
     * The child last switched to; compared by reference to skip switching to it again.
     */
    private View visibleView;
    /**
     * The latest requested child, read by the fade-out end listener so that a view that became the
     * target again is not hidden.
     */
    private View targetView;
    private Builder builder;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * A null listener is ignored, leaving any earlier one on the error view; the builder's
     * errorView must be non-null.
     */
    public void setOnRetryListener(OnRetryListener listener) {
        if (listener != null)
            builder.errorView.setOnRetryBtnClickListener(listener);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public static class Builder {
        private View rootView;
        /**
         * Only the non-null children, in content, progress, error, empty order; switchView changes
         * only these.
         */
        private List<View> views;
        public int layoutResId;
        public ViewGroup contentContainer;
        public ViewGroup progressContainer;
        public ErrorView errorView;
        public EmptyView emptyView;

        public Builder() {

        }

        /**
         * An id missing from root leaves its field null, and build() then leaves it out of the
         * list.
         */
        public Builder(View rootView) {
            this.rootView = rootView;
            contentContainer = rootView.findViewById(R.id.base_content);
            progressContainer = rootView.findViewById(R.id.base_progress);
            errorView = rootView.findViewById(R.id.base_error);
            emptyView = rootView.findViewById(R.id.base_empty);
        }

        public Builder setLayoutId(int id) {
            layoutResId = id;
            return this;
        }

        /**
         * With the no-argument Builder there is no root, so nothing is inflated and no views are
         * collected. Without a layout id the wrapped view keeps its own content.
         */
        public StatusLayoutManager build() {
            views = new ArrayList<>();
            collectView(contentContainer);
            collectView(progressContainer);
            collectView(errorView);
            collectView(emptyView);
            if (rootView != null && layoutResId != 0)
                LayoutInflater.from(rootView.getContext()).inflate(layoutResId, contentContainer, true);
            return new StatusLayoutManager(this);
        }

        private void collectView(View view) {
            if (view != null) {
                views.add(view);
            }
        }
    }


    /**
     * No visibility is changed here; because visibleView starts as the progress container, a first
     * showLoading call does nothing.
     */
    public StatusLayoutManager(Builder builder) {
        this.builder = builder;
        visibleView = builder.progressContainer;
    }

    public void showLoading(boolean animate) {
        switchView(builder.progressContainer, animate);
    }

    public void showContent(boolean animate) {
        switchView(builder.contentContainer, animate);
    }

    public void showEmpty(boolean animate) {
        switchView(builder.emptyView, animate);
    }

    public void showError(boolean animate) {
        switchView(builder.errorView, animate);
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Example: going from loading to error with animate true, error fades in, progress fades out,
     * and content and empty are set GONE at once. Without animation the target becomes VISIBLE and
     * all others GONE. A target that is not in the list leaves visibleView unchanged and hides
     * every listed view, with the outgoing one faded if animating.
     */
    private void switchView(View targetView, boolean animate) {
        if (visibleView != targetView) {
            this.targetView = targetView;
            final View outgoingView = visibleView;
            for (View view : builder.views) {
                if (view == targetView) {
                    visibleView = view;
                    if (animate)
                        animateFade(view, true);
                    else
                        view.setVisibility(View.VISIBLE);
                } else if (animate && view == outgoingView) {
                    animateFade(view, false);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void animateFade(final View showView, boolean show) {
        if (show) {
            // Calling end before cancel puts the previous fade-in at full alpha instead of leaving
            // it stopped partway.
            if (showAnimator != null) {
                showAnimator.end();
                showAnimator.cancel();
            }
            // Made VISIBLE first, since changing alpha alone would not show a GONE view.
            showView.setVisibility(View.VISIBLE);
            showAnimator = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
            showAnimator.setDuration(animDuration);
            showAnimator.start();
        } else {
            if (hideAnimator != null) {
                // end() still fires the old listener, which hides its view unless it is the
                // current target; the listeners are then removed before the animator is replaced.
                hideAnimator.end();
                hideAnimator.cancel();
                hideAnimator.removeAllListeners();
            }
            hideAnimator = ObjectAnimator.ofFloat(showView, "alpha", 1f, 0f);
            hideAnimator.setDuration(animDuration);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skipped when this view became the target again before the fade finished, so
                    // a quick switch back does not hide it.
                    if (targetView != showView)
                        showView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();
        }
    }

    public static Builder create() {
        return new Builder();
    }

    public static Builder wrap(View view) {
        return new Builder(view);
    }

    /**
     * Wraps the activity's content view, so the base ids must be somewhere under it.
     */
    public static Builder wrap(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return new Builder(view);
    }

    /**
     * The fragment's view must already exist, because the Builder constructor looks up ids under
     * getView().
     */
    public static Builder wrap(Fragment fragment) {
        return new Builder(fragment.getView());
    }
}
