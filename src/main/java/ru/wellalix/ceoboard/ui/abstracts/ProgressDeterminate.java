/*
 * Drives a determinate ProgressBar through a simulated load: a quick random jump, a long slow
 * creep toward full and, once loading is reported finished, a short linear run to full before the
 * bar is hidden and listeners are notified. Callers pass loading true to startOrUpdate to begin
 * and false to finish. isLoading and isProgressing are shared with the animator callbacks, which
 * check isLoading on every frame and cancel themselves into the fast phase. Progress is a fraction
 * 0..1 written to the bar as (int)(f * 1000).
 */
package ru.wellalix.ceoboard.ui.abstracts;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class ProgressDeterminate {

    /**
     * Replaced on every startOrUpdate call; the animator callbacks read this field on each frame,
     * so they draw on the bar passed last.
     */
    private ProgressBar linerProgressBar;
    private ProgressDeterminate.EndProgressListener mProgressListener;
    private ErrorListener mErrorListener;
    /**
     * True from the first phase until ShowResult or a cancelled fast phase; it keeps a second run
     * from starting while one is active.
     */
    private boolean isProgressing = false;
    private boolean isLoading = false;
    /**
     * Fraction where a phase stopped, written by its update listener just before it cancels
     * itself.
     */
    private float startFastValue = 0f;

    public void setOnEndProgressListener(ProgressDeterminate.EndProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
        // Clearing the flag makes a running animation cancel on its next frame and finish fast.
        isLoading = false;
    }

    public void removeOnErrorListener() {
        mErrorListener = null;
    }

    public boolean isProgress() {
        return isProgressing;
    }

    public void startOrUpdate(Boolean loading, ProgressBar progressBar) {
        linerProgressBar= progressBar;
        isLoading = loading;
        // With no bar, finished loading notifies listeners at once, while loading true does
        // nothing.
        if(linerProgressBar == null && !isLoading) {
            ShowResult();
        }
        if (linerProgressBar != null) {
            if (!isProgressing && !isLoading) {
                ShowResult();
            }
            // During an active run this call only updates isLoading, which the running animators
            // see on their next frame.
            if (isLoading && !isProgressing) {
                if(linerProgressBar != null) {
                    isProgressing = true;

                    // Each value is floor(random * (max - min + 1) + min): duration1 is 200..300
                    // ms, length1 is 0.05..0.30 and duration2 is 20000..36000 ms; e.g. length1 =
                    // 0.12 moves the bar from 0 to 120 of 1000.
                    final int duration1 = (int) Math.floor(Math.random() * (300 - 200 + 1) + 200);
                    final float length1 = (float) Math.floor(Math.random() * (30 - 5 + 1) + 5)  / 100;
                    final int duration2 = (int) Math.floor(Math.random() * (36000 - 20000 + 1) + 20000);

                    linerProgressBar.setVisibility(View.VISIBLE);
                    linerProgressBar.setProgress(0);
                    linerProgressBar.setMax(1000);
                    final ValueAnimator animatorFirst = ValueAnimator.ofFloat(0, length1);
                    animatorFirst.setDuration(duration1);
                    animatorFirst.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorFirst.addUpdateListener(animation -> {
                        linerProgressBar.setProgress((int) ((float) animation.getAnimatedValue() * 1000f));
                        if(!isLoading){
                            startFastValue = (float) animation.getAnimatedValue();
                            animatorFirst.cancel();
                        }
                    });

                    animatorFirst.addListener(new Animator.AnimatorListener() {
                        // Android's cancel() calls onAnimationEnd after onAnimationCancel; this
                        // flag stops that end call from starting a second slow or fast phase.
                        boolean cancel = false;
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After a natural end, ongoing loading continues into the slow creep
                            // from length1; loading that ended after the last frame goes straight
                            // to the fast phase.
                            if(isLoading && !cancel) {
                                final ValueAnimator animatorSlow = ValueAnimator.ofFloat(length1, 1f);
                                animatorSlow.setDuration(duration2);
                                animatorSlow.setInterpolator(new AccelerateDecelerateInterpolator());
                                animatorSlow.addUpdateListener(animation1 -> {
                                    linerProgressBar.setProgress((int) ((float) animation1.getAnimatedValue() * 1000f));
                                    if(!isLoading){
                                        startFastValue = (float) animation1.getAnimatedValue();
                                        animatorSlow.cancel();
                                    }
                                });

                                animatorSlow.addListener(new Animator.AnimatorListener() {
                                    // After a cancel, the following onAnimationEnd must not hide
                                    // the bar, because the fast phase now owns the finish.
                                    boolean startFast = false;
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // A slow phase that reaches full while still loading hides
                                        // the bar and notifies listeners without a fast phase.
                                        if(!startFast) {
                                            ShowResult();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        startFast = true;
                                        startAnimatorFast(startFastValue);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });

                                animatorSlow.start();
                            }else if(!cancel){
                                startAnimatorFast(length1);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancel = true;
                            // The fast finish starts from startFastValue, where the bar stopped.
                            startAnimatorFast(startFastValue);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    animatorFirst.start();
                }
            }
        }

    }

    /**
     * Linear run from start to full in 200..300 ms; e.g. loading that ends at 0.4 goes from 400 to
     * 1000, then calls ShowResult.
     */
    private void startAnimatorFast(float start){
        final int duration3 = (int) Math.floor(Math.random() * (300 - 200 + 1) + 200);
        final ValueAnimator animatorFast = ValueAnimator.ofFloat(start, 1f);
        animatorFast.setDuration(duration3);
        animatorFast.setInterpolator(new LinearInterpolator());
        animatorFast.addUpdateListener(animation -> linerProgressBar.setProgress((int) ((float) animation.getAnimatedValue() * 1000f)));

        animatorFast.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ShowResult();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isProgressing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorFast.start();
    }

    /**
     * The end listener stays registered for later runs, while the error listener fires once and is
     * cleared.
     */
    private void ShowResult(){
        if(linerProgressBar != null) {
            linerProgressBar.setVisibility(View.GONE);
        }
        isProgressing = false;
        if(mProgressListener != null) {
            mProgressListener.onEnd();
        }
        if(mErrorListener != null) {
            mErrorListener.onEnd();
            mErrorListener = null;
        }
    }

    public interface EndProgressListener{
        void onEnd();
    }

    public interface ErrorListener{
        void onEnd();
    }
}
