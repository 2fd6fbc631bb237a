/*
 * Small working replacement for the ActionsContentView library (a side drawer), which no
 * registry here serves. Its first child is the actions drawer and its second the content; while
 * the actions are shown the content moves right by the drawer's width. It keeps only the members
 * the app calls.
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ActionsContentView extends ViewGroup {
    /** How long demo() shows the actions before it goes back to the content. */
    private static final long DEMO_DELAY_MS = 1000;

    public interface OnActionsContentListener {
        void onContentStateChanged(ActionsContentView v, boolean isContentShown);
    }

    private int spacingWidth;
    private int actionsSpacingWidth;
    private int spacingType;
    private boolean swipingEnabled = true;
    private boolean actionsShown;
    private OnActionsContentListener listener;
    private final GestureDetector closeDetector;

    public ActionsContentView(Context context) {
        this(context, null);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // While the actions are shown, a fling left or a tap on the content shows the content.
        closeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return closeFrom(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return velocityX < 0 && Math.abs(velocityX) > Math.abs(velocityY) && closeFrom(e1);
            }
        });
    }

    private boolean closeFrom(MotionEvent down) {
        if (down == null || down.getX() < getChildAt(1).getLeft()) {
            return false;
        }
        showContent();
        return true;
    }

    /** The drawer's width when the spacing type is 1; else the width of content left in view. */
    public void setSpacingWidth(int width) {
        spacingWidth = width;
        requestLayout();
    }

    /** How much of the actions stays in view while the content is shown. */
    public void setActionsSpacingWidth(int width) {
        actionsSpacingWidth = width;
        requestLayout();
    }

    public void setSpacingType(int type) {
        spacingType = type;
        requestLayout();
    }

    public void setSwipingEnabled(boolean enabled) {
        swipingEnabled = enabled;
    }

    public void setOnActionsContentListener(OnActionsContentListener listener) {
        this.listener = listener;
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void showContent() {
        setActionsShown(false);
    }

    public void toggleActions() {
        setActionsShown(!actionsShown);
    }

    /** Shows the actions as a hint, then the content after DEMO_DELAY_MS. */
    public void demo() {
        setActionsShown(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        }, DEMO_DELAY_MS);
    }

    /**
     * The content jumps to place on the next layout, whereas the library's view scrolls it across
     * with an animation.
     */
    private void setActionsShown(boolean shown) {
        if (shown == actionsShown) {
            return;
        }
        actionsShown = shown;
        requestLayout();
        if (listener != null) {
            listener.onContentStateChanged(this, !shown);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures here only close the drawer, whereas the library's view also opens it on a swipe
        // from the content.
        if (swipingEnabled && actionsShown && closeDetector.onTouchEvent(ev)) {
            // The gesture closed the drawer: the content doesn't also take it as a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int actionsWidth = spacingType == 1 ? spacingWidth : width - spacingWidth;
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(Math.max(actionsWidth, 0), MeasureSpec.EXACTLY), exactHeight);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(Math.max(width - actionsSpacingWidth, 0), MeasureSpec.EXACTLY),
                exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View actions = getChildAt(0);
        View content = getChildAt(1);
        actions.layout(0, 0, actions.getMeasuredWidth(), b - t);
        // A drawer wholly under the content takes no touches.
        actions.setVisibility(actionsShown || actionsSpacingWidth > 0 ? VISIBLE : INVISIBLE);
        int left = actionsShown ? actions.getMeasuredWidth() : actionsSpacingWidth;
        content.layout(left, 0, left + content.getMeasuredWidth(), b - t);
    }
}
