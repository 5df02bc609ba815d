/*
 * Base for the app's dialogs: an AlertDialog.Builder with a custom title bar whose dismiss button
 * closes the window and calls onDismiss. Subclasses supply the title and the content view, and
 * showDialog builds and keeps the AlertDialog that dismiss closes.
 */
package com.valdedor.homeshopping.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdedor.homeshopping.R;

public abstract class DismissDialog extends AlertDialog.Builder {

	private TextView title;
	private AlertDialog dialog;

	/**
	 * getTitle is called here, before a subclass's own fields are set, so an override that reads
	 * those fields sees their defaults.
	 */
	public DismissDialog(Context context) {
		super(context);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialogtitle, null);
		title = (TextView) v.findViewById(R.id.title);
		title.setText(getTitle());
		v.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onDismiss();
			}
		});
		setCustomTitle(v);
	}

	public void showDialog() {
		setView(getView());
		dialog = create();
		dialog.show();
	}
	
	public void showDialog(DialogInterface.OnDismissListener dismissListener) {
		setView(getView());
		dialog = create();
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	/**
	 * Only valid after showDialog, because the dialog field is assigned there and nowhere else.
	 */
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Hook that runs only from the title bar's dismiss button, not from other dismiss calls.
	 */
	protected void onDismiss() {
		
	}

	public void setTitle(String title) {
		this.title.setText(title);
		super.setTitle(title);
	}

	protected abstract String getTitle();

	protected abstract View getView();
}
