/*
 * Collects a phone or mobile account number and an email for an Easy Paisa payment. Once both pass
 * validation it closes and runs the callback, and the caller then reads the values through
 * getEmail and getPhoneNumber. The isMobileAccount flag switches the phone hint and the title.
 */
package com.valdedor.homeshopping.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.model.CallbackInterface;

public class EasyPaisaDialog extends DismissDialog implements View.OnClickListener {

	private EditText phone;
	private EditText email;

	private boolean isMobileAccount;
	private View root;
	private CallbackInterface callbackInterface;

	public EasyPaisaDialog(Context context, boolean isMobileAccount, CallbackInterface callbackInterface) {
		super(context);
		this.callbackInterface = callbackInterface;
		root = LayoutInflater.from(context).inflate(R.layout.dialog_easy_paisa, null);
		phone = (EditText) root.findViewById(R.id.phone);
		email = (EditText) root.findViewById(R.id.email);
		root.findViewById(R.id.submit).setOnClickListener(this);
		this.isMobileAccount = isMobileAccount;
		if (isMobileAccount) {
			phone.setHint("Mobile Account Number");
			// the super constructor read the title before the flag was set
			setTitle(getTitle());
		}
	}

	@Override
	protected String getTitle() {
		return isMobileAccount ? "Mobile Account":"Pay at Easy Shop";
	}

	@Override
	protected View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first problem, so only one field shows an error at a
		// time. The phone only has to be non-blank, while the email must also pass
		// CommonHelper.isValidEmail.
		if (phone.getText().toString().trim().equalsIgnoreCase("")) {
			phone.setError("Required Field");
		} else if (email.getText().toString().trim().equalsIgnoreCase("")) {
			email.setError("Required Field");
		} else if (!CommonHelper.isValidEmail(email.getText().toString(), getContext())) {
			email.setError("Invalid Email");
		} else {
			// The EditTexts are still held after the window closes, so the callback can read the
			// entered values through the getters.
			dismiss();
			if (callbackInterface != null) callbackInterface.callback();
		}
	}

	public String getEmail() {
		return email.getText().toString();
	}

	public String getPhoneNumber() {
		return phone.getText().toString();
	}
}
