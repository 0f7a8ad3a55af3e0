// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.ui.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;

/**
 * Modal dialogs shown through the host's AlertDialog; the calls return at once. When a button is
 * pressed the listener (if any) hears of it on the game thread, with the button's index and, for
 * the input forms, the typed text.
 */
public class DialogView {
	public interface DialogListener {
		void dialogComplete(DialogView dialog);
	}

	private static AlertDialog showing;
	private int responseIndex;
	private String responseString;

	public int getResponseIndex() { return responseIndex; }
	public String getResponseString() { return responseString; }

	public static void alert(DialogListener l, String msg, String button) { show(l, msg, new String[] { button }, null, 0, false); }

	/** The two numbers are unused (the callers pass 1 and 0.85). */
	public static void alert(DialogListener l, String msg, String button, float a, float b) { alert(l, msg, button); }

	public static void ask(DialogListener l, String msg, String[] buttons) { show(l, msg, buttons, null, 0, false); }

	public static void ask(DialogListener l, String msg, String[] buttons, float a, float b) { ask(l, msg, buttons); }

	public static void inputTextFullWidth(DialogListener l, String prompt, String[] buttons, String initialText, int maxLen, int lines, float widthFraction) {
		show(l, prompt, buttons, initialText == null ? "" : initialText, maxLen, false);
	}

	public static void multilineInputTextFullWidth(DialogListener l, String prompt, String[] buttons, String initialText, int maxLen, int lines, float widthFraction) {
		show(l, prompt, buttons, initialText == null ? "" : initialText, maxLen, true);
	}

	/** A new dialog takes the place of the one showing. Up to three buttons stand at the dialog's foot; more are shown as a list under the message. */
	private static void show(final DialogListener l, final String msg, final String[] buttons, final String text, final int maxLen, final boolean multiline) {
		final ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		app.runOnUiThread(new Runnable() {
			public void run() {
				final DialogView dialog = new DialogView();
				AlertDialog.Builder b = new AlertDialog.Builder(app).setCancelable(false);
				final EditText input = text == null ? null : new EditText(app);
				if (input != null) {
					input.setText(text);
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
					input.setSingleLine(!multiline);
					b.setView(input);
				}
				if (buttons.length > 3) {
					b.setTitle(msg);
					b.setItems(buttons, (d, which) -> complete(l, dialog, which, input));
				} else {
					b.setMessage(msg);
					int[] slots = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
					for (int i = 0; i < buttons.length; i++) {
						final int index = i;
						DialogInterface.OnClickListener click = (d, which) -> complete(l, dialog, index, input);
						if (slots[i] == DialogInterface.BUTTON_POSITIVE)
							b.setPositiveButton(buttons[i], click);
						else if (slots[i] == DialogInterface.BUTTON_NEGATIVE)
							b.setNegativeButton(buttons[i], click);
						else
							b.setNeutralButton(buttons[i], click);
					}
				}
				if (showing != null)
					showing.dismiss();
				showing = b.show();
			}
		});
	}

	private static void complete(final DialogListener l, final DialogView dialog, int index, EditText input) {
		dialog.responseIndex = index;
		dialog.responseString = input == null ? null : input.getText().toString();
		if (l != null)
			Director.runOnMainThread(new Runnable() {
				public void run() {
					l.dialogComplete(dialog);
				}
			});
	}
}
