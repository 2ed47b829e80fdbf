package com.veltavo.discoverygo.controls.slidingpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of two children: the first fills the layout, the second is a panel that shows its top
 * panel height at the bottom when collapsed and slides up over the first child, by drag, until it
 * fills the layout. The slide offset runs from 0 (collapsed) to 1 (expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told of the panel's moves.
     */
    public interface PanelSlideListener {
        void onPanelSlide(float slideOffset);

        default void onPanelCollapsed() {
        }

        default void onPanelExpanded() {
        }
    }

    private static final float SETTLE_VELOCITY = 0.5F; // pixels per millisecond

    private final int mTouchSlop;
    private int mPanelHeight;
    private float mSlideOffset;
    private boolean mEnableDragViewTouchEvents;
    private PanelSlideListener mPanelSlideListener;
    private View mScrollableView;

    private float mDownY;
    private float mLastY;
    private long mLastTime;
    private float mVelocity;
    private boolean mDragging;
    private ValueAnimator mSettleAnimator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * When true the panel's children get their touches (clicks, scrolls) until a drag starts;
     * when false a touch on the panel only drags it.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        mEnableDragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * The view in the panel that scrolls: while it can still scroll back up, a downward drag
     * scrolls it instead of collapsing the panel.
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    /**
     * The height the collapsed panel shows at the bottom.
     */
    public void setPanelHeight(int panelHeight) {
        mPanelHeight = Math.max(0, panelHeight);
        requestLayout();
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** The panel's top when collapsed; expanded its top is 0. */
    private int getSlideRange() {
        return Math.max(0, getMeasuredHeight() - mPanelHeight);
    }

    private int getPanelTop(float slideOffset) {
        return Math.round(getSlideRange() * (1F - slideOffset));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View panel = getPanel();
        if (panel != null) {
            int top = getPanelTop(mSlideOffset);
            panel.layout(0, top, width, top + height);
        }
    }

    private boolean isInPanel(float y) {
        View panel = getPanel();
        return panel != null && y >= panel.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDownY = ev.getY();
                startTracking(ev);
                return !mEnableDragViewTouchEvents && isInPanel(ev.getY());
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && isInPanel(mDownY) && !scrollableViewTakes(dy)) {
                    mDragging = true;
                    startTracking(ev);
                }
                return mDragging;
            default:
                return false;
        }
    }

    /** Whether a vertical move of dy belongs to the scrollable view rather than to the panel. */
    private boolean scrollableViewTakes(float dy) {
        if (mScrollableView == null || mSlideOffset < 1F) {
            return false;
        }
        // Expanded: an upward drag scrolls the list; a downward one only once it is at its top.
        return dy < 0 || mScrollableView.canScrollVertically(-1);
    }

    private void startTracking(MotionEvent ev) {
        mLastY = ev.getY();
        mLastTime = ev.getEventTime();
        mVelocity = 0F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                startTracking(ev);
                return isInPanel(ev.getY());
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    float dy = ev.getY() - mLastY;
                    long dt = ev.getEventTime() - mLastTime;
                    if (dt > 0) {
                        mVelocity = dy / dt;
                    }
                    mLastY = ev.getY();
                    mLastTime = ev.getEventTime();
                    int range = getSlideRange();
                    if (range > 0) {
                        setSlideOffset(mSlideOffset - dy / range);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    boolean expand = mVelocity < -SETTLE_VELOCITY
                            || (mVelocity <= SETTLE_VELOCITY && mSlideOffset >= 0.5F);
                    settleTo(expand ? 1F : 0F);
                }
                return true;
            default:
                return true;
        }
    }

    private void setSlideOffset(float slideOffset) {
        mSlideOffset = Math.max(0F, Math.min(1F, slideOffset));
        View panel = getPanel();
        if (panel != null) {
            panel.offsetTopAndBottom(getPanelTop(mSlideOffset) - panel.getTop());
            invalidate();
        }
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(mSlideOffset);
        }
    }

    private void settleTo(final float target) {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        mSettleAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mSettleAnimator.setDuration(200);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSettleAnimator = null;
                if (mCancelled || mPanelSlideListener == null) {
                    return;
                }
                if (target >= 1F) {
                    mPanelSlideListener.onPanelExpanded();
                } else {
                    mPanelSlideListener.onPanelCollapsed();
                }
            }
        });
        mSettleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
