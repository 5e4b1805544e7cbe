/*
 * Stand-in for the support library's SwipeRefreshLayout, which the served support-v4 r7 jar does not
 * hold (no newer support library is served): a layout around one scrollable child where a downward
 * pull, started while the child is scrolled to its top, asks the OnRefreshListener to refresh
 * (IMChatFragment, IMGroupsMemberActivity, GroupListController).
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull-to-refresh container. The first child is the content. A pull down by at least the trigger
 * distance (64dp), released while enabled and not refreshing, turns the refreshing state on and
 * calls {@link OnRefreshListener#onRefresh()}; the caller turns it off with
 * {@link #setRefreshing(boolean)} when the work is done. While pulling, the content follows the
 * finger at half the distance and a bar at the top shows the progress towards the trigger; while
 * refreshing the bar is drawn full width.
 */
public class SwipeRefreshLayout extends ViewGroup {

	/** Told when a pull asks for a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int BAR_COLOR = 0xFF3A8FE6;

	private OnRefreshListener listener;
	private boolean refreshing;

	private final int touchSlop;
	private final float triggerDistance;
	private final float barHeight;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float downX;
	private float downY;
	private float pullStartY;
	private float pullDistance;
	private boolean pulling;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		triggerDistance = 64 * density;
		barHeight = 4 * density;
		barPaint.setColor(BAR_COLOR);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the refreshing state; does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			invalidate();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** True when the content, or a visible scrollable view inside it, can still scroll up. */
	private static boolean canScrollUp(View view) {
		// Unlike the library, which asks only the content view, this also searches visible
		// descendants for one that can scroll up.
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
					|| list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean canStartPull() {
		View target = getTarget();
		// Without a listener no pull starts here; the library still shows the pull and only skips
		// the call.
		return isEnabled() && !refreshing && listener != null && target != null && !canScrollUp(target);
	}

	/** Starts a pull when the move from the press point is a downward one past the touch slop. */
	private void checkPullStart(float x, float y) {
		float dy = y - downY;
		if (!pulling && dy > touchSlop && dy > Math.abs(x - downX) && canStartPull()) {
			pulling = true;
			pullStartY = downY + touchSlop;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the press: keep the gesture to see a pull.
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			pullDistance = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev.getX(), ev.getY());
			if (pulling) {
				setPullDistance(Math.max(0, ev.getY() - pullStartY));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				setPullDistance(Math.max(0, ev.getY() - pullStartY));
				boolean trigger = pullDistance >= triggerDistance && canStartPull();
				endPull();
				if (trigger) {
					setRefreshing(true);
					listener.onRefresh();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			endPull();
			return true;
		default:
			return true;
		}
	}

	private void setPullDistance(float distance) {
		pullDistance = distance;
		View target = getTarget();
		if (target != null) {
			target.setTranslationY(Math.min(distance, triggerDistance * 2) / 2);
		}
		invalidate();
	}

	private void endPull() {
		pulling = false;
		setPullDistance(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float fraction = refreshing ? 1f : Math.min(1f, pullDistance / triggerDistance);
		if (fraction > 0) {
			float w = getWidth() * fraction;
			float left = (getWidth() - w) / 2;
			canvas.drawRect(left, 0, left + w, barHeight, barPaint);
		}
	}
}
