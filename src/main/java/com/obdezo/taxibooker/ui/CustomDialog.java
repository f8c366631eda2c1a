/*
 * Titleless dialog built from the custom_dialog layout. Builder collects a title, a message and up
 * to three button labels with listeners. create() then inflates the layout, fills it in, hides the
 * title and the two extra buttons when they have no text, and wires each listener so it receives
 * the dialog and BUTTON1, BUTTON2 or BUTTON3. The dialog's own setMessage overloads change the
 * text after creation.
 */
package com.obdezo.taxibooker.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Works only after create() has set the layout; before that, custom_dialog_text cannot be
	 * found.
	 */
	public void setMessage(String value) {
		((TextView) findViewById(R.id.custom_dialog_text)).setText(value);

	}

	public void setMessage(int resourceId) {
		((TextView) findViewById(R.id.custom_dialog_text)).setText(resourceId);

	}

	/**
	 * Setters just record values and return the builder for chaining; nothing touches views until
	 * create(). The int overloads resolve resource text at once through the builder's context.
	 */
	public static class Builder {
		private Context _Context;
		private View _ContentView;
		private String _Title;
		private String _Message;
		private String _OkButtonText;
		private DialogInterface.OnClickListener _OkButtonListener;
		private String _FirstOtherButtonText;
		private DialogInterface.OnClickListener _FirstOtherButtonListener;
		private String _SecondOtherButtonText;
		private DialogInterface.OnClickListener _SecondOtherButtonListener;

		public Builder(Context context) {
			_Context = context;
		}

		/**
		 * An empty title hides the title view (GONE) instead of showing blank space.
		 */
		public CustomDialog create() {
			LayoutInflater DialogInflater = (LayoutInflater) _Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog without a window title
			final CustomDialog CustomDlg = new CustomDialog(_Context);
			// Android needs window features requested before any content is added, so this must
			// stay ahead of addContentView.
			CustomDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View DialogLayout = DialogInflater.inflate(R.layout.custom_dialog,
					null);
			CustomDlg.addContentView(DialogLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// set the title of the Dialog
			if (!TextUtils.isEmpty(_Title)) {
				((TextView) DialogLayout.findViewById(R.id.custom_dialog_title))
						.setText(_Title);
			} else {
				((TextView) DialogLayout.findViewById(R.id.custom_dialog_title))
						.setVisibility(View.GONE);
			}
			// set Ok button if supplied
			if (_OkButtonText != null) {
				((Button) DialogLayout.findViewById(R.id.ok_btn))
						.setText(_OkButtonText);
				// A listener is attached only when OK text was given as well. ok_btn is never
				// hidden here, so without setOkButton it shows the layout's own label and has no
				// listener from this builder.
				if (_OkButtonListener != null) {
					DialogLayout.findViewById(R.id.ok_btn)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listener is not followed by dismiss, so closing the
									// dialog is up to the listener, as ChildTemplateActivity's OK
									// handler does.
									_OkButtonListener.onClick(CustomDlg,
											Dialog.BUTTON1);

								}
							});
				}
			}

			// An empty label hides this button with GONE, and any listener set for it is then
			// ignored.
			if (!TextUtils.isEmpty(_FirstOtherButtonText)) {
				((Button) DialogLayout.findViewById(R.id.other_btn_one))
						.setText(_FirstOtherButtonText);
				((Button) DialogLayout.findViewById(R.id.other_btn_one))
						.setVisibility(Button.VISIBLE);

				if (_FirstOtherButtonListener != null) {

					DialogLayout.findViewById(R.id.other_btn_one)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									_FirstOtherButtonListener.onClick(CustomDlg,
											Dialog.BUTTON2);

								}
							});
				}
			} else {
				((Button) DialogLayout.findViewById(R.id.other_btn_one))
						.setVisibility(Button.GONE);
			}

			// Same rule as the first extra button: without text the button is removed from the
			// layout.
			if (!TextUtils.isEmpty(_SecondOtherButtonText)) {
				((Button) DialogLayout.findViewById(R.id.other_btn_two))
						.setText(_SecondOtherButtonText);
				((Button) DialogLayout.findViewById(R.id.other_btn_two))
						.setVisibility(Button.VISIBLE);

				if (_SecondOtherButtonListener != null) {

					DialogLayout.findViewById(R.id.other_btn_two)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									_SecondOtherButtonListener.onClick(CustomDlg,
											Dialog.BUTTON3);

								}
							});
				}
			} else {
				((Button) DialogLayout.findViewById(R.id.other_btn_two))
						.setVisibility(Button.GONE);
			}

			// A null message leaves the layout's default text.
			if (_Message != null) {
				((TextView) DialogLayout.findViewById(R.id.custom_dialog_text))
						.setText(_Message);
			} else if (_ContentView != null) {
			}

			CustomDlg.setContentView(DialogLayout);

			return CustomDlg;
		}

		public Builder setContentView(View v) {
			_ContentView = v;
			return this;
		}

		public Builder setMessage(int message) {
			// The resource must be plain text: getText returns a CharSequence, and this cast needs
			// a String.
			_Message = (String) _Context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			_Message = message;
			return this;
		}

		public Builder setOkButton(int okButtonText,
				DialogInterface.OnClickListener listener) {
			// Setting a label through a resource id keeps the same plain-text rule as setMessage.
			_OkButtonText = (String) _Context.getText(okButtonText);
			_OkButtonListener = listener;
			return this;
		}

		public Builder setOkButton(String okButtonText,
				DialogInterface.OnClickListener listener) {
			_OkButtonText = okButtonText;
			_OkButtonListener = listener;
			return this;
		}

		public Builder setFirstOtherButton(int firstOtherButtonText,
				DialogInterface.OnClickListener listener) {
			_FirstOtherButtonText = (String) _Context
					.getText(firstOtherButtonText);
			_FirstOtherButtonListener = listener;
			return this;
		}

		public Builder setFirstOtherButton(String firstOtherButtonText,
				DialogInterface.OnClickListener listener) {
			_FirstOtherButtonText = firstOtherButtonText;
			_FirstOtherButtonListener = listener;
			return this;
		}

		public Builder setSecondOtherButton(int secondOtherButtonText,
				DialogInterface.OnClickListener listener) {
			_SecondOtherButtonText = (String) _Context
					.getText(secondOtherButtonText);
			_SecondOtherButtonListener = listener;
			return this;
		}

		public Builder setSecondOtherButton(String secondOtherButtonText,
				DialogInterface.OnClickListener listener) {
			_SecondOtherButtonText = secondOtherButtonText;
			_SecondOtherButtonListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			_Title = (String) _Context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			_Title = title;
			return this;
		}

	}
}
