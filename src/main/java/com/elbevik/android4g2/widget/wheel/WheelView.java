/*
 * A vertical picker that keeps a current item index and a pixel scroll position in step. Touch
 * drags move the position and make the item nearest the centre current. On release, or on an
 * animated setCurrentItem, a settle driven by main-looper Handler posts eases the position onto
 * currentItem * itemHeight. onDraw renders the adapter's views around that position with fading
 * alpha. Changing listeners hear each change of the current item; scrolling listeners hear one
 * start and one finish per scroll.
 */
package com.elbevik.android4g2.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.elbevik.android4g2.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the current item of an {@link AbstractWheelTextAdapter} with two
 * neighbours above and below. Dragging moves the current item by one per item height; on release
 * the wheel settles onto the current item.
 */
public class WheelView extends View {

    /** The current item plus two above and two below. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * Settle duration bounds in ms; startAnimation adds 100 ms per item of distance to the minimum
     * and caps it at the maximum.
     */
    private static final int MIN_SETTLE_DURATION = 150;
    private static final int MAX_SETTLE_DURATION = 400;
    /**
     * Delay in ms between two settle steps, about 60 steps a second.
     */
    private static final int FRAME_DELAY = 16;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private int mItemHeight;
    /** Scroll position in pixels; item i is centred when mScrollPos == i * mItemHeight. */
    private int mScrollPos;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    private int mTouchSlop;
    private boolean mDragging;
    /**
     * Finger y that drag deltas are measured from; jumpTo moves it to mLastY so a drag continues
     * from the new item.
     */
    private float mDownY;
    private float mLastY;
    /**
     * Scroll position when the drag's reference y was taken; the dragged position is this minus
     * the finger's travel.
     */
    private int mDragStartPos;

    /** True from onScrollingStarted until onScrollingFinished is sent. */
    private boolean mScrolling;
    private boolean mAnimating;
    private int mAnimFrom;
    private int mAnimTo;
    private long mAnimStart;
    private int mAnimDuration;
    /**
     * Bound to the main looper, so stepAnimation runs on the thread that touches all other state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Interpolator mInterpolator = new DecelerateInterpolator();
    private final Runnable mAnimStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    private Paint mLinePaint;
    /** The adapter's item views, reused from one draw to the next. */
    private final List<View> mItemViews = new ArrayList<View>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Computed once from the display density, e.g. 80 px at density 2.
        mItemHeight = Math.round(dp(ITEM_HEIGHT_DP));
        // Finger movement up to this many pixels counts as a tap, not a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0x33000000);
        // At least 1 px, so the lines stay visible where dp(1) is below a pixel.
        mLinePaint.setStrokeWidth(Math.max(1, dp(1)));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    // ---- adapter and current item ----

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        // Cached views came from the previous adapter; onDraw builds new ones.
        mItemViews.clear();
        int count = getItemsCount();
        // Keeps the current item while the new adapter still has it, else goes to item 0; jumpTo
        // reports any change.
        jumpTo(mCurrentItem < count ? mCurrentItem : 0);
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return mAdapter;
    }

    /** The height of one item in pixels (40dp); a drag of this many pixels moves one item. */
    public int getItemHeight() {
        return mItemHeight;
    }

    public int getCurrentItem() {
        return getItemsCount() == 0 ? 0 : mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the given item (clamped to the adapter's range) and tells the changing listeners.
     * With animated true the wheel scrolls there; the scrolling listeners hear the start now and
     * the finish once the scroll has settled.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With 10 items, index 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        if (index == mCurrentItem) {
            return;
        }
        // While a finger drags, an animation would fight it, so the wheel jumps; jumpTo also
        // rebases the drag.
        if (!animated || mDragging) {
            jumpTo(index);
            return;
        }
        int old = mCurrentItem;
        // Set before the listeners are told, so getCurrentItem already returns the new item inside
        // onChanged.
        mCurrentItem = index;
        startScrolling();
        startAnimation(mScrollPos, index * mItemHeight);
        notifyChanged(old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Puts the wheel on the item at once; a running settle then ends on its next frame. */
    private void jumpTo(int item) {
        int old = mCurrentItem;
        mCurrentItem = item;
        mScrollPos = item * mItemHeight;
        if (mDragging) {
            // The next MOVE then measures from the current finger y, so the wheel does not snap
            // back to the old drag.
            mDragStartPos = mScrollPos;
            mDownY = mLastY;
        }
        if (mAnimating) {
            // Collapses a running settle onto the new position; its next step ends at once and
            // sends onScrollingFinished.
            mAnimFrom = mScrollPos;
            mAnimTo = mScrollPos;
        }
        invalidate();
        if (old != item) {
            notifyChanged(old, item);
        }
    }

    /** Moves the wheel while dragging; the item nearest the centre becomes current. */
    private void setScrollPos(int pos) {
        // The last item centred is the farthest the wheel can go; with no items this is 0.
        int max = Math.max(0, getItemsCount() - 1) * mItemHeight;
        mScrollPos = Math.max(0, Math.min(max, pos));
        // Rounds to the nearest item: with 80 px items, position 119 gives (119+40)/80 = 1, and
        // 120 gives 2.
        int item = (mScrollPos + mItemHeight / 2) / mItemHeight;
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            notifyChanged(old, item);
        }
        invalidate();
    }

    // ---- listeners ----

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates a copy, so a listener may add listeners during the call.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        // A drag that starts during an animated move sends no second start.
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    // ---- settle animation, driven by Handler messages ----

    private void startAnimation(int from, int to) {
        int distance = Math.abs(to - from);
        mAnimFrom = from;
        mAnimTo = to;
        mAnimStart = SystemClock.uptimeMillis();
        // With 80 px items, 160 px (2 items) gives 150+200 = 350 ms, and 400 px (5 items) gives
        // 650, capped to 400; zero distance gives 0 ms, so the first step finishes at once.
        mAnimDuration = distance == 0 ? 0
                : Math.min(MAX_SETTLE_DURATION, MIN_SETTLE_DURATION + distance * 100 / mItemHeight);
        mAnimating = true;
        // Removing first keeps a single chain of steps running when a settle restarts.
        mHandler.removeCallbacks(mAnimStep);
        mHandler.postDelayed(mAnimStep, FRAME_DELAY);
    }

    private void stopAnimation() {
        mAnimating = false;
        mHandler.removeCallbacks(mAnimStep);
    }

    private void stepAnimation() {
        if (!mAnimating) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - mAnimStart;
        // The final step lands exactly on the target, then sends the finish.
        if (elapsed >= mAnimDuration) {
            mScrollPos = mAnimTo;
            mAnimating = false;
            invalidate();
            finishScrolling();
            return;
        }
        float t = mInterpolator.getInterpolation((float) elapsed / mAnimDuration);
        // Going from 0 to 160 with an interpolated t of 0.5 gives 80.
        mScrollPos = mAnimFrom + Math.round((mAnimTo - mAnimFrom) * t);
        invalidate();
        mHandler.postDelayed(mAnimStep, FRAME_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gone from the screen: stop quietly on the current item.
        stopAnimation();
        mDragging = false;
        mScrolling = false;
        // Snaps to the current item without sending onScrollingFinished; a later touch starts a
        // fresh scroll.
        mScrollPos = getCurrentItem() * mItemHeight;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // A disabled or empty wheel takes no touches, so they go to other views.
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running settle where it is; mScrolling stays true, so the
                // release settles again and sends the finish.
                stopAnimation();
                mDownY = y;
                mLastY = y;
                mDragStartPos = mScrollPos;
                mDragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the vertical moves.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mLastY = y;
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    startScrolling();
                }
                if (mDragging) {
                    // The finger moving down lowers the position and shows earlier items: start
                    // 160, finger down 40 px, so the position is 120.
                    setScrollPos(mDragStartPos - Math.round(y - mDownY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A tap that never passed the slop started no scroll, so nothing settles or is
                // reported.
                if (mScrolling) {
                    startAnimation(mScrollPos, mCurrentItem * mItemHeight);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- measure and draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants two item heights wide and five items tall (400 px at 80 px items), plus padding;
        // resolveSize fits this to the parent's constraints.
        int width = 2 * mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        float half = mItemHeight / 2f;
        // The lines framing the centre slot are drawn even with no items.
        canvas.drawLine(left, centerY - half, right, centerY - half, mLinePaint);
        canvas.drawLine(left, centerY + half, right, centerY + half, mLinePaint);
        if (count == 0) {
            return;
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Same rounding as setScrollPos, so the drawn middle matches the current item while
        // dragging.
        int middle = (mScrollPos + mItemHeight / 2) / mItemHeight;
        // One extra item on each side, so items sliding in are drawn: middle 5 draws 2 to 8,
        // clamped to the adapter's range.
        int first = Math.max(0, middle - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(count - 1, middle + VISIBLE_ITEMS / 2 + 1);
        // Alpha falls to 0 at three item heights from the centre: one item away gives 255 × (1 -
        // 1/3) = 170.
        float fadeRange = mItemHeight * (VISIBLE_ITEMS / 2 + 1);
        int width = right - left;
        for (int i = first; i <= last; i++) {
            // Views are cached by their place in the drawn window, not by item index; the adapter
            // sets the text again on each draw.
            int slot = i - first;
            View convert = slot < mItemViews.size() ? mItemViews.get(slot) : null;
            View item = mAdapter.getItem(i, convert, null);
            if (item == null) {
                continue;
            }
            if (convert == null) {
                // Item views are built with no parent; reuse needs layout params for setText.
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
                mItemViews.add(item);
            }
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, mItemHeight);
            // Item i sits i item heights below the centre, shifted up by the scroll position.
            float y = centerY + i * mItemHeight - mScrollPos;
            // The current item is drawn as it is; its neighbours fade out with their distance.
            int alpha = i == middle ? 255
                    : Math.round(255 * (1f - Math.min(1f, Math.abs(y - centerY) / fadeRange)));
            canvas.save();
            canvas.translate(left, y - half);
            // The layer applies the alpha to the whole item view, however it draws itself.
            canvas.saveLayerAlpha(0, 0, width, mItemHeight, alpha);
            item.draw(canvas);
            // The two restores undo the layer, then the translate.
            canvas.restore();
            canvas.restore();
        }
        // Undoes the clip saved before the loop.
        canvas.restore();
    }
}
