/*
 * Shows a dialog with two amount fields and passes their raw text to a SureListener when the
 * confirm button is pressed. initModifyPaidDialog builds, shows and returns the dialog in one
 * call, and setSureListener must be called before confirm is tapped.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.ViewUtils;

public class ModifyPaidDialog {

	private Context context;
	private AlertDialog.Builder builder;
	private View viewContaiter;

	private AlertDialog alertDialog;
	private SureListener sureListener;
	private EditText xsje;
	private EditText bcyh;

	public EditText getXsje() {
		return xsje;
	}

	/**
	 * The confirm handler reads xsje and bcyh at click time, so a view set here changes whose text
	 * is reported. initModifyPaidDialog overwrites both fields.
	 */
	public void setXsje(EditText xsje) {
		this.xsje = xsje;
	}

	public EditText getBcyh() {
		return bcyh;
	}

	public void setBcyh(EditText bcyh) {
		this.bcyh = bcyh;
	}

	public ModifyPaidDialog(Context context) {
		this.context = context;
	}

	public void setSureListener(SureListener sureListener) {
		this.sureListener = sureListener;

	}

	public interface SureListener {
		void OnSureListener(String xsje, String bcyh);
	}

	public AlertDialog initModifyPaidDialog() {

		builder = new AlertDialog.Builder(context);
		viewContaiter = LayoutInflater.from(context).inflate(R.layout.dialog_paidbill_modify, null);
		 xsje = viewContaiter.findViewById(R.id.et_xsje);
		ViewUtils.setAmountRange(xsje);
		bcyh = viewContaiter.findViewById(R.id.et_bcyh);
		ViewUtils.setAmountRange(bcyh);
		builder.setView(viewContaiter);
		// The null listener is replaced after show, because getButton only returns the button once
		// the dialog is shown. The custom handler then has to dismiss explicitly.
		builder.setPositiveButton(R.string.text_sure, null);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});


		alertDialog = builder.create();
		alertDialog.show();

		Button btnSureConfig = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnSureConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text is passed unparsed, so empty fields arrive as empty strings.
				sureListener.OnSureListener(xsje.getText().toString(),bcyh.getText().toString());
				alertDialog.dismiss();
			}
		});

		// Button colors are also applied after show, for the same reason getButton needs the
		// dialog to be visible.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));

		return alertDialog;
	}
}
