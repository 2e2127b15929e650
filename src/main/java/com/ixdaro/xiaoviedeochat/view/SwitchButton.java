/*
 * A CompoundButton drawn entirely in onDraw. Its checked state picks the track colour and which
 * side the white thumb sits on. The theme colour, initial state and shape are read once from the
 * slideswitch attributes. The preferred size is 50x28 dp, adjusted to the parent's measure spec.
 */
package com.ixdaro.xiaoviedeochat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ixdaro.xiaoviedeochat.R;

/**
 * 滑动开关：点击切换选中状态；打开时轨道为主题色、滑块在右，关闭时轨道为灰色、滑块在左。
 * 属性 slideswitch：themeColor、isOpen、shape（rect 方形 / circle 圆形）
 */
public class SwitchButton extends CompoundButton {

	/**
	 * Any shape value other than SHAPE_RECT draws rounded corners.
	 */
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_CIRCLE = 2;
	private static final int DEFAULT_THEME_COLOR = 0xFFED8222;
	private static final int OFF_COLOR = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mThemeColor = DEFAULT_THEME_COLOR;
	private int mShape = SHAPE_CIRCLE;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		mThemeColor = a.getColor(R.styleable.slideswitch_themeColor, DEFAULT_THEME_COLOR);
		boolean open = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		mShape = a.getInt(R.styleable.slideswitch_shape, SHAPE_CIRCLE);
		a.recycle();
		// Applies isOpen after the attributes are read. Being clickable lets CompoundButton's
		// click handling toggle the checked state.
		setChecked(open);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At density 3 the preferred size is 150x84 px. resolveSize lets an exact or smaller
		// parent spec win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The gap between the track edge and the thumb. It is 6 px for an 84 px height, and at
		// least 2 px for small heights.
		float inset = Math.max(2, h / 14f);
		float radius = mShape == SHAPE_RECT ? 0 : h / 2f;
		mPaint.setColor(isChecked() ? mThemeColor : OFF_COLOR);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// The thumb is a square of side h - 2*inset. For 150x84, the side is 72, and when checked
		// it starts at 150-6-72 = 72.
		float thumb = h - 2 * inset;
		float left = isChecked() ? w - inset - thumb : inset;
		mPaint.setColor(Color.WHITE);
		mRect.set(left, inset, left + thumb, inset + thumb);
		float thumbRadius = mShape == SHAPE_RECT ? 0 : thumb / 2f;
		canvas.drawRoundRect(mRect, thumbRadius, thumbRadius, mPaint);
	}

}
