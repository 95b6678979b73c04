/*
 * Shows a full-screen, non-cancellable consent dialog with two buttons. Confirming stores "yssm"
 * as true in the private "person" preferences, dismisses the dialog, and reports true through the
 * callback given to the constructor. Refusing dismisses and ends the app with System.exit(0). The
 * callback is only ever called with true.
 */
package com.example.carson_ho.webview_demo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lxw.dwxq.mi.R;

public class Yssm extends Dialog {
    String TAG = "adsdk-open-";
    private Context mContext;
    SharedPreferences person;
    private authCallback authCallback;


    public Yssm(Context context, authCallback callback) {
        super(context, R.style.App_Dialog);
        // requestWindowFeature must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        setContentView(R.layout.dialog_yssm);
        person = mContext.getSharedPreferences("person", Context.MODE_PRIVATE);
        authCallback = callback;
        initView();
    }

    public void initView() {
        // Both outside touches and back are disabled, so the two buttons are the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View confirm = findViewById(R.id.confirm);
        View refuse = findViewById(R.id.refuse);
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                System.exit(0);

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = person.edit();
                edit.putBoolean("yssm", true);
                // commit writes synchronously, so the flag is stored before the callback runs.
                edit.commit();

                dismiss();

                authCallback.callback(true);
            }
        });

    }

    @Override
    public void show() {
        // The window is widened to full screen on every show, after super.show() has made the
        // dialog visible.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        window.setAttributes(lp);
    }

    interface authCallback {
        public void callback(boolean result);
    }

}
