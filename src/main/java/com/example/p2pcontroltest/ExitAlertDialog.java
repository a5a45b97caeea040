/*
 * Defines its own nested Builder type that only extends the platform AlertDialog.Builder and adds
 * no behaviour.
 */
package com.example.p2pcontroltest;

import android.app.AlertDialog;
import android.content.Context;

/** 退出提示框 */
public class ExitAlertDialog {

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
