/*
 * Provides an on-screen numeric keypad for entering text with a remote. Construction inflates the
 * keypad layout into this LinearLayout and gives all twelve buttons the same unfocused background,
 * focusability, click handler and focus handler. Clicks are written through an InputConnection
 * supplied by setInputConnection: digits are committed as text, Backspace deletes, and Enter is
 * reported as message 1 to the Handler given to setHandler. The owner must set both; until an
 * input connection exists, every click is ignored.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

public class KeyButton extends LinearLayout {

	private Button btnEnter, btnBackSpace;
	private Button btn00, btn01, btn02, btn03, btn04;
	private Button btn05, btn06, btn07, btn08, btn09;

	/**
	 * These drawables are swapped by the focus listener, so the highlighted key is always the one
	 * holding focus.
	 */
	int backgroundUnselect = R.drawable.item_unselected;
	int backgroundSelect = R.drawable.item_selected;

	/**
	 * Maps each digit button's view id to the text it types; the click handler looks it up by the
	 * clicked view's id.
	 */
	SparseArray<String> keyValues = new SparseArray<>();

	InputConnection inputConnection;

	Handler mHandler;


	public KeyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

	}

	/**
	 * The one- and two-argument constructors chain here, so inflation and wiring run both for
	 * views built in code and for views built from XML.
	 */
	public KeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public KeyButton(Context context) {
		this(context, null);
	}

	public KeyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs) {
		// attachToRoot true adds the inflated keys as children of this layout, which is why
		// findViewById on this view finds them right after.
		LayoutInflater.from(context).inflate(R.layout.keybutton_layout, this, true);

		btn00 = findViewById(R.id.btn00);
		btn01 = findViewById(R.id.btn01);
		btn02 = findViewById(R.id.btn02);
		btn03 = findViewById(R.id.btn03);
		btn04 = findViewById(R.id.btn04);
		btn05 = findViewById(R.id.btn05);
		btn06 = findViewById(R.id.btn06);
		btn07 = findViewById(R.id.btn07);
		btn08 = findViewById(R.id.btn08);
		btn09 = findViewById(R.id.btn09);
		btnBackSpace = findViewById(R.id.btnBackSpace);
		btnEnter = findViewById(R.id.btnEnter);

		btn00.setBackgroundResource(backgroundUnselect);
		btn01.setBackgroundResource(backgroundUnselect);
		btn02.setBackgroundResource(backgroundUnselect);
		btn03.setBackgroundResource(backgroundUnselect);
		btn04.setBackgroundResource(backgroundUnselect);
		btn05.setBackgroundResource(backgroundUnselect);
		btn06.setBackgroundResource(backgroundUnselect);
		btn07.setBackgroundResource(backgroundUnselect);
		btn08.setBackgroundResource(backgroundUnselect);
		btn09.setBackgroundResource(backgroundUnselect);
		btnBackSpace.setBackgroundResource(backgroundUnselect);
		btnEnter.setBackgroundResource(backgroundUnselect);

		// Explicit focusability lets the D-pad move between keys on devices without touch.
		btn00.setFocusable(true);
		btn01.setFocusable(true);
		btn02.setFocusable(true);
		btn03.setFocusable(true);
		btn04.setFocusable(true);
		btn05.setFocusable(true);
		btn06.setFocusable(true);
		btn07.setFocusable(true);
		btn08.setFocusable(true);
		btn09.setFocusable(true);
		btnBackSpace.setFocusable(true);
		btnEnter.setFocusable(true);

		// Each call builds a new listener, but the listener keeps no state of its own and reads
		// the shared fields, so all buttons behave alike.
		btn00.setOnClickListener(btnOnClick());
		btn01.setOnClickListener(btnOnClick());
		btn02.setOnClickListener(btnOnClick());
		btn03.setOnClickListener(btnOnClick());
		btn04.setOnClickListener(btnOnClick());
		btn05.setOnClickListener(btnOnClick());
		btn06.setOnClickListener(btnOnClick());
		btn07.setOnClickListener(btnOnClick());
		btn08.setOnClickListener(btnOnClick());
		btn09.setOnClickListener(btnOnClick());
		btnBackSpace.setOnClickListener(btnOnClick());
		btnEnter.setOnClickListener(btnOnClick());

		btn00.setOnFocusChangeListener(onFocusListener());
		btn01.setOnFocusChangeListener(onFocusListener());
		btn02.setOnFocusChangeListener(onFocusListener());
		btn03.setOnFocusChangeListener(onFocusListener());
		btn04.setOnFocusChangeListener(onFocusListener());
		btn05.setOnFocusChangeListener(onFocusListener());
		btn06.setOnFocusChangeListener(onFocusListener());
		btn07.setOnFocusChangeListener(onFocusListener());
		btn08.setOnFocusChangeListener(onFocusListener());
		btn09.setOnFocusChangeListener(onFocusListener());
		btnBackSpace.setOnFocusChangeListener(onFocusListener());
		btnEnter.setOnFocusChangeListener(onFocusListener());

		keyValues.put(R.id.btn00, "0");
		keyValues.put(R.id.btn01, "1");
		keyValues.put(R.id.btn02, "2");
		keyValues.put(R.id.btn03, "3");
		keyValues.put(R.id.btn04, "4");
		keyValues.put(R.id.btn05, "5");
		keyValues.put(R.id.btn06, "6");
		keyValues.put(R.id.btn07, "7");
		keyValues.put(R.id.btn08, "8");
		keyValues.put(R.id.btn09, "9");
		keyValues.put(R.id.btnEnter, "\n");
	}

	/**
	 * Gives focus to the 0 key, a starting point for D-pad navigation once the keypad is shown.
	 */
	public void selectZero() {
		btn00.requestFocus();
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setInputConnection(InputConnection ic) {
		inputConnection = ic;
	}

	/**
	 * Backspace and Enter are matched by id before the digit lookup, so only digit ids reach
	 * keyValues.
	 */
	public View.OnClickListener btnOnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (inputConnection == null) return;

				if (view.getId() == R.id.btnBackSpace) {
					// With nothing selected, deleteSurroundingText(1, 0) removes the single
					// character before the cursor. With a selection, committing "" replaces the
					// selected text with nothing. getSelectedText(0) may return null, which
					// isEmpty treats like an empty string.
					if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
						inputConnection.deleteSurroundingText(1, 0);
					} else {
						inputConnection.commitText("", 1);
					}
				} else if (view.getId() == R.id.btnEnter) {
					// Enter inserts no text; the owner's Handler receives what=1 and decides what
					// submitting means, so mHandler must be set beforehand.
					mHandler.sendEmptyMessage(1);
				} else {
					String data = keyValues.get(view.getId());
					// newCursorPosition 1 leaves the cursor right after the inserted digit, so
					// repeated presses append in order.
					inputConnection.commitText(data, 1);
				}
			}
		};
	}

	public View.OnFocusChangeListener onFocusListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					view.setBackgroundResource(backgroundSelect);
				} else {
					view.setBackgroundResource(backgroundUnselect);
				}
			}
		};
	}
}
