// Stand-in for the colour-picker library's dialog (not served here): takes a colour as #RRGGBB text.
package com.azeesoft.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;

public class c_2 extends Dialog {
	private b_2 listener;
	final EditText colorField;

	private c_2(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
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
					if (listener != null) listener.a(color, hex);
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

	public static c_2 a(Context context) {
		return new c_2(context);
	}

	public void a(b_2 listener) {
		this.listener = listener;
	}

	public interface b_2 {
		void a(int color, String colorHex);
	}
}
