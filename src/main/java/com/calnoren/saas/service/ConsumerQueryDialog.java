/*
 * Wraps an AlertDialog that has a title from a string resource, a caller-supplied view and two
 * buttons whose clicks go to OnClickclistener. initCustomDialog must run before show, because show
 * uses the dialog it creates. The buttons get their real handlers only after showing, so pressing
 * them does not dismiss the dialog; the listener receives the dialog to close it itself.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;

public class ConsumerQueryDialog {
	private Context context;
	private int resId;
	private View view;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private OnClickclistener onClickclistener;

	public OnClickclistener getOnClickclistener() {
		return onClickclistener;
	}

	public void setOnClickclistener(OnClickclistener onClickclistener) {
		this.onClickclistener = onClickclistener;
	}

	public interface OnClickclistener {
		/**
		 * Called for the positive button with the clicked view.
		 */
		void onClick(View v, AlertDialog dialog);

		/**
		 * Called for the negative (clear) button.
		 */
		void clear(AlertDialog dialog);
	}

	public ConsumerQueryDialog(Context context, int resId, View view,
			OnClickclistener onClickclistener) {
		this.context = context;
		this.resId = resId;
		this.view = view;
		this.onClickclistener = onClickclistener;
	}

	public AlertDialog initCustomDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(resId));
		builder.setView(view);
		// Null handlers here only create the buttons; show replaces their click handling.
		builder.setNegativeButton(R.string.text_clear, null);
		builder.setPositiveButton(R.string.text_sure, null);
		dialog = builder.create();
		return dialog;

	}

	public void show() {
		dialog.show();
		// getButton returns the buttons only after show(), so the handlers and colours are set
		// afterwards.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickclistener != null)
							onClickclistener.onClick(v, dialog);
					}
				});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onClickclistener != null)
							onClickclistener.clear(dialog);
					}
				});

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(context, R.color.titleback));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				ContextCompat.getColor(context, R.color.titleback));
	}
}
