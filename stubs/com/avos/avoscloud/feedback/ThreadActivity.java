// Stand-in for the cloud SDK's feedback screen: the text is saved as a "Feedback" object.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

public class ThreadActivity extends Activity implements View.OnClickListener {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("意见反馈");
        etContent = new EditText(this);
        etContent.setMinLines(4);
        Button bnSend = new Button(this);
        bnSend.setText("发送");
        bnSend.setOnClickListener(this);
        layout.addView(tvTitle);
        layout.addView(etContent);
        layout.addView(bnSend);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Each tap saves one new Feedback object and closes the screen, with none of the SDK
        // screen's thread of earlier messages and replies.
        AVObject feedback = new AVObject("Feedback");
        feedback.put("content", etContent.getText().toString());
        feedback.saveInBackground();
        finish();
    }
}
