/*
 * Register it on the same EditText it is given; because the trim happens after every change,
 * pasted text longer than the limit is cut as well.
 */
package com.melrolix.mobile.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's text to maxLength characters, dropping what is typed past it.
 */
public class EditTextMaxLengthWatcher implements TextWatcher {
	private int maxLength;
	private EditText editText;

	public EditTextMaxLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// Keeps the first maxLength characters, so with a limit of 11 and 13 characters
			// entered, the last 2 go. The delete fires afterTextChanged again, but the length then
			// equals the limit and nothing more happens. The cursor is then placed at the end.
			s.delete(maxLength, s.length());
			editText.setSelection(maxLength);
		}
	}
}
