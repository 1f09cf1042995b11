/*
 * Shows and hides a view by animating its layout height between zero and its natural height. Both
 * animations last one millisecond per dp of height, as computed by duration. Every frame sets the
 * height and calls requestLayout, and willChangeBounds returns true so the parent relays out as
 * the height changes.
 */
package id.elritro.plus.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows and hides a view by animating its height.
 */
public class ViewAnimations {

    public static void expand(final View v) {
        // Measuring at the parent's exact width lets wrapping content report its real height;
        // before the parent is laid out its width is 0, and the view is measured with no width
        // limit instead.
        int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        v.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // The height is set to zero before the view becomes visible, so it does not flash at full
        // size before the first frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT rather than the measured pixel height,
                // so the view can still resize if its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration(v, targetHeight));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // This uses the last measured height, so a view that was never measured starts from 0 and
        // the animation gets a duration of 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The view becomes GONE and its height goes back to WRAP_CONTENT, so a later
                    // expand measures it afresh.
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration(v, initialHeight));
        v.startAnimation(a);
    }

    // One dp a millisecond.
    private static long duration(View v, int heightPx) {
        // Pixels are divided by density: for example, 300 px at density 2.0 is 150 dp, giving 150
        // ms.
        return (long) (heightPx / v.getContext().getResources().getDisplayMetrics().density);
    }
}
