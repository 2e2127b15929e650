/*
 * Draws a red, rounded count badge that starts hidden and places itself over a target view.
 * setTargetView first detaches the badge from any earlier parent. It then either joins the
 * target's FrameLayout parent, or puts a new FrameLayout in the target's place, with the same
 * index and layout params, and holds both views there. setBadgeCount shows the number only when it
 * is positive.
 */
package com.ixdaro.xiaoviedeochat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标：覆盖在目标控件上，按 setBadgeGravity 的位置显示
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Starts at the top-right corner. setBadgeGravity casts these params to
		// FrameLayout.LayoutParams, so that call relies on these params still being in place.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// Sizes are in dp scaled by display density. At density 2, the padding is 10 px across and
		// 2 px down, and the minimum width is 36 px.
		int padH = (int) (5 * density);
		int padV = (int) (1 * density);
		setPadding(padH, padV, padH, padV);
		setMinWidth((int) (18 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(9 * density);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/** 显示数量；小于等于 0 时隐藏 */
	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 把角标放到目标控件之上：目标的父控件是 FrameLayout 时直接加入，
	 * 否则用一个 FrameLayout 在原位置替换目标，再把目标和角标放进去。
	 */
	public void setTargetView(View target) {
		// A view that already has a parent cannot be added to another one. Removing it first lets
		// the same badge move between targets.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		// When the target is already in a FrameLayout, the badge is added after it as a sibling,
		// so it draws on top.
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			// The target is removed before the wrapper goes in at its old index with its old
			// params, so the wrapper takes its place in the layout. A target that has no ViewGroup
			// parent gets nothing, and the badge stays detached.
			group.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			group.addView(container, index, targetParams);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

}
