package com.torvoto.ivyleague.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.torvoto.ivyleague.R;

/**
 * Exit confirmation shown on back from the home screen. "退出" calls the listener's cancel, "再看看"
 * its commit; focus starts on "再看看".
 */
public class ExitNewDialog extends Dialog {
    private OnClickListener mListener;

    public ExitNewDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout draws its own rounded background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_exit_new);
        findViewById(R.id.btn_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.cancel();
            }
        });
        findViewById(R.id.btn_dialog_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.commit();
            }
        });
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        /** 退出 */
        void cancel();

        /** 再看看 */
        void commit();
    }
}
