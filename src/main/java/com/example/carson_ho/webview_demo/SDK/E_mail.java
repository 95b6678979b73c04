/*
 * Shows the email layout as an activity whose one wired control, the close button, finishes it.
 */
package com.example.carson_ho.webview_demo.SDK;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lxw.dwxq.mi.R;

public class E_mail extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email);

        // initView has to run after setContentView; before that, findViewById returns null and
        // setOnClickListener would throw.
        this.initView();

    }


    public void initView() {

        View btn = findViewById(R.id.auth_close_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


}
