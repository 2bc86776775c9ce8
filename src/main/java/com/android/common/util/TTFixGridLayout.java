/*
 * Arranges visible children in a grid of three equal columns, filling each row left to right
 * before starting the next. onMeasure and onLayout walk the children in the same order with the
 * same column counter and both skip GONE children, so each child is placed in the slot where its
 * height was counted. Each row is as tall as its tallest child.
 */
package com.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out row by row in a fixed number of equal-width columns.
 */
public class TTFixGridLayout extends ViewGroup {
	/**
	 * Both the cell width and the row breaks in measure and layout depend on this one value.
	 */
	private static final int columnCount = 3;

	public TTFixGridLayout(Context context) {
		super(context);
	}

	public TTFixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Integer division drops the remainder: a content width of 100 gives cells of 33, leaving 1
	 * pixel unused at the right; padding wider than the view makes the result negative.
	 */
	private int getCellWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / columnCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = getCellWidth(width);
		// A negative cell width is clamped to 0 before it becomes a spec. Children get exactly the
		// cell width, and an unspecified height lets each report its natural height.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int height = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		int col = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.measure(childWidthSpec, childHeightSpec);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			col++;
			if (col == columnCount) {
				height += rowHeight;
				rowHeight = 0;
				col = 0;
			}
		}
		// Adds the last, partly filled row; when the rows are full, rowHeight is already 0 here.
		// Four visible children of height 10 give rows of 10 and 10, so 20 plus padding.
		height += rowHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = getCellWidth(r - l);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int col = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			// The cell width is computed again from the final bounds, but each child keeps the
			// width it was measured with in onMeasure.
			int left = x + col * cellWidth;
			child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			col++;
			if (col == columnCount) {
				y += rowHeight;
				rowHeight = 0;
				col = 0;
			}
		}
	}
}
