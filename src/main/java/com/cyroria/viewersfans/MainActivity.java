package com.cyroria.viewersfans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The launcher: the welcome screen above the home screen, both named in activity_main. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates activity_main; the behaviour the tests drive comes from what that layout
        // holds.
        setContentView(R.layout.activity_main);
    }
}
