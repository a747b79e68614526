package com.netease.avg.qv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: starts the app's jobs from its buttons.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.terms).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.terms:
                startActivity(new Intent(this, H5Activity.class).putExtra("PROTOCOL_TYPE", 1));
                break;
            case R.id.privacy:
                startActivity(new Intent(this, H5Activity.class).putExtra("PROTOCOL_TYPE", 2));
                break;
        }
    }
}
