/*
 * Shows the permission notice and, when its confirm text is tapped, records pref_permission as "T"
 * and opens the mode selection screen.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalraren.imnews.mbcnews.R;

import app.util.AppHelper;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        TextView text = findViewById(R.id.tv_confirm);
        text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is registered, so any click here means the notice was
        // acknowledged; finishing removes this screen from the back stack.
        AppHelper.getDataSource(this).local.putSharedData("pref_permission", "T");
        AppHelper.startActivity(this, ModeActivity.class);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
