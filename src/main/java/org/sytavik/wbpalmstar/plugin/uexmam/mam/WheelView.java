/*
 * A hand-drawn vertical picker over an ArrayWheelAdapter. currentItem is the chosen index, and
 * scrollOffset is the drag's pixel distance past it; onDraw places each item by both. onTouchEvent
 * steps currentItem by one each time the offset passes half a row, then resets the offset to 0 on
 * release. Every change of currentItem goes through moveTo, which clamps the index and tells the
 * listeners.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the chosen item sits in the middle band with its neighbours above and below; a
 * drag up or down turns the wheel one item for each item height, telling the listeners each time.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<String> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final int itemHeight;
	private float lastY;
	/** How far the drag has carried the wheel past the chosen item, in pixels. */
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(Color.parseColor("#CFE3F5"));
		// Each row is 2.2 text sizes tall; e.g. 18sp at density 2 is 36 px text, and the row is 79
		// px (79.2 truncated).
		itemHeight = (int) (itemPaint.getTextSize() * 2.2f);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<String> adapter) {
		this.adapter = adapter;
		// A new adapter starts at item 0 without telling the listeners.
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		// Listeners hear only if the clamped index differs; clearing the offset draws the item
		// centred.
		moveTo(index);
		scrollOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void moveTo(int index) {
		// Clamps to the range 0 through count-1; with no items, count-1 is -1 and the max gives 0.
		index = Math.max(0, Math.min(index, count() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows, e.g. 5 rows of 79 px is 395 px, unless the parent fixes the
		// height.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		// Shifts the baseline so the middle of the text sits on the row's centre line.
		float textShift = -(itemPaint.ascent() + itemPaint.descent()) / 2f;
		// One extra row on each side is drawn so an item entering during a drag is visible; with 5
		// items i runs from -3 to 3, and out-of-range indexes return null and are skipped.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			String item = adapter == null ? null : adapter.getItem(currentItem + i);
			if (item == null) {
				continue;
			}
			itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(item, getWidth() / 2f, centerY + i * itemHeight - scrollOffset + textShift, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up makes the offset grow, which turns the wheel toward later items.
			scrollOffset += lastY - event.getY();
			lastY = event.getY();
			// With 79 px rows, a 100 px drag up passes 39.5, so the wheel moves one item and 21
			// remains; at the last item the loop stops.
			while (scrollOffset > itemHeight / 2f && currentItem < count() - 1) {
				moveTo(currentItem + 1);
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f && currentItem > 0) {
				moveTo(currentItem - 1);
				scrollOffset += itemHeight;
			}
			// At either end the remainder is held to half a row, so the wheel cannot be pulled
			// further past its first or last item.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel drops the remainder, returning the chosen item to the band.
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
