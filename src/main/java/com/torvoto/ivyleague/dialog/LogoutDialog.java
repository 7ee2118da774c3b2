package com.torvoto.ivyleague.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.torvoto.ivyleague.R;

/**
 * Logout confirmation of the member centre. "确定" runs the caller's listener, "取消" only closes
 * the dialog; focus starts on "取消".
 */
public class LogoutDialog extends Dialog {

    public LogoutDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout draws its own rounded background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_logout);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnLogoutListener(View.OnClickListener listener) {
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(listener);
    }
}
