package com.cyroria.viewersfans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Shown when the connection, or the network time, is lost. */
public class offline extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; nothing here rechecks the connection or leaves the screen.
        setContentView(R.layout.activity_offline);
    }
}
