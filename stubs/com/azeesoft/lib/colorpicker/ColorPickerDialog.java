// Stand-in for ColorPickerDialog, the colour-picker library's dialog (not served here): takes a colour as #RRGGBB text.
package com.azeesoft.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;

public class ColorPickerDialog extends Dialog {
	private OnColorPickedListener listener;
	final EditText colorField;

	private ColorPickerDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The library's dialog offers a visual picker, while this stub takes only typed text, and
		// text that parseColor rejects leaves the dialog open with an error.
		colorField = new EditText(context);
		colorField.setHint("#RRGGBB");
		Button okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hex = colorField.getText().toString().trim();
				try {
					int color = Color.parseColor(hex);
					if (listener != null) listener.onColorPicked(color, hex);
					dismiss();
				} catch (IllegalArgumentException e) {
					colorField.setError(hex);
				}
			}
		});
		layout.addView(colorField);
		layout.addView(okButton);
		setContentView(layout);
	}

	public static ColorPickerDialog createColorPickerDialog(Context context) {
		return new ColorPickerDialog(context);
	}

	public void setOnColorPickedListener(OnColorPickedListener listener) {
		this.listener = listener;
	}

	public interface OnColorPickedListener {
		void onColorPicked(int color, String hexVal);
	}
}
