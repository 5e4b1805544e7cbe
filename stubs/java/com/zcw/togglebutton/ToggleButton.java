/*
 * Stand-in for the toggle-button widget library, which no registry serves: an on/off switch drawn as
 * a rounded track with a knob; a tap flips it and tells the OnToggleChanged listener
 * (MOAFeedBackActivity).
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap (a click of this view) flips the state and calls the listener;
 * {@link #setToggleOn()} and {@link #setToggleOff()} set the state without calling it. Drawn green
 * with the knob on the right when on, grey with the knob on the left when off.
 */
public class ToggleButton extends View {

	/** Told of each state change made by a tap. */
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFD5D5D5;
	private static final int KNOB_COLOR = 0xFFFFFFFF;

	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void setToggleOn() {
		setState(true);
	}

	public void setToggleOff() {
		setState(false);
	}

	private void setState(boolean on) {
		if (toggleOn != on) {
			toggleOn = on;
			invalidate();
		}
	}

	@Override
	public boolean performClick() {
		setState(!toggleOn);
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		if (right <= left || h <= 0) {
			return;
		}
		float radius = h / 2;
		rect.set(left, top, right, bottom);
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = Math.max(1f, h / 15);
		float knobRadius = radius - inset;
		float cx = toggleOn ? right - radius : left + radius;
		paint.setColor(KNOB_COLOR);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
