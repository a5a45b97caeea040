/*
 * A dialog that sets the loading layout when it is constructed; its status text can be changed
 * while it is shown.
 */
package com.example.p2pcontroltest;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** 加载提示框 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
	}

	/** 更新提示文字 */
	public void updateStatusText(String text) {
		((TextView) findViewById(R.id.loading_text)).setText(text);
	}
}
