package com.cylerio.updates;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ToolbarActivity extends AppCompatActivity {

    /**
     * If no action bar is present, the layout toolbar is installed as the action bar before the
     * home button is set.
     */
    void setHomeButtonEnabled(boolean enabled) {
        ActionBar actionBar = l();
        if (actionBar == null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                a(toolbar);
                actionBar = l();
            }
        }

        if (actionBar != null) {
            actionBar.d(enabled);
        }
    }
}
