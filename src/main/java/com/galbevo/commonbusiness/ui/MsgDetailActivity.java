package com.galbevo.commonbusiness.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galbevo.commonbusiness.R;

import app.resource.ExtendColumnParser;
import base.core.BaseActivity;

/**
 * A message's detail (/business/msgDetail): its title (MSG_TITLE) and text (MSG_DETAIL), as a
 * banner of the message kind carries them.
 */
public class MsgDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_activity_msg_detail);
        initTitle(true, getIntent().getStringExtra("MSG_TITLE"));
        ((TextView) findViewById(R.id.tvMsgDetail)).setText(getIntent().getStringExtra("MSG_DETAIL"));
        // No type of the extend column changes what a message shows
        ExtendColumnParser.validate(getIntent().getStringExtra("extendColumn"));
    }
}
