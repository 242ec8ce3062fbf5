/*
 * Shows the About screen: it inflates the layout, wires the back button to the normal back
 * behaviour, and fills the version label with a fixed string.
 */
package com.telnoria.squeaks.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.R;

public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_about);

        findViewById(R.id.a_about_button_back).setOnClickListener((view) -> onBackPressed());

        TextView versionTextView = findViewById(R.id.version_textview);
        versionTextView.setText("Version 4.0.0.2");
    }
}
