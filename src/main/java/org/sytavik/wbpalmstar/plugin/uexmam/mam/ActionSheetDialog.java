/*
 * Builds and shows a bottom sheet in code. show() stacks an optional title, one button per item
 * and a final cancel button in a vertical layout, then docks the window at the bottom at full
 * width. An item tap dismisses the sheet and reports the item's index. The cancel button, like any
 * other cancel of the dialog, reaches onCanceled through the cancel listener. Dismissing does not
 * fire the cancel listener, so each showing ends in one of the two calls.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: an optional title, one button an item and a cancel button.
 */
public class ActionSheetDialog extends Dialog {

	public interface ActionSheetDialogItemClickListener {

		void onItemClicked(ActionSheetDialog actionSheetDialog, int position);

		void onCanceled(ActionSheetDialog actionSheetDialog);
	}

	private ActionSheetDialog(Context context) {
		super(context);
	}

	public static ActionSheetDialog show(Context context, String[] items, String title, String cancelText,
			final ActionSheetDialogItemClickListener listener) {
		final ActionSheetDialog dialog = new ActionSheetDialog(context);
		// Android requires this before setContentView, which comes later.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		// The gray shows through the 2-pixel top margins between buttons as divider lines.
		sheet.setBackgroundColor(Color.parseColor("#E6E6E6"));
		// A null or empty title adds no title row.
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(Color.DKGRAY);
			titleView.setPadding(0, 24, 0, 24);
			sheet.addView(titleView);
		}
		for (int i = 0; i < items.length; i++) {
			// Copied into a final variable so each click handler reports its own index.
			final int position = i;
			addButton(sheet, items[i], "#0A5FB4").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss rather than cancel, so an item tap does not also fire onCanceled.
					dialog.dismiss();
					listener.onItemClicked(dialog, position);
				}
			});
		}
		addButton(sheet, cancelText, "#C0392B").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so this tap takes the same cancel-listener path
				// as the back key.
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onCanceled(dialog);
			}
		});
		dialog.setContentView(sheet);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Set after setContentView, so the window spans the screen's width and is only as tall as
		// its content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	private static Button addButton(LinearLayout sheet, String text, String textColor) {
		Button button = new Button(sheet.getContext());
		button.setText(text);
		button.setTextColor(Color.parseColor(textColor));
		button.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 2;
		sheet.addView(button, params);
		return button;
	}
}
