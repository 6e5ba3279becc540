/*
 * Full-screen viewer that loads the image named by the IMG_URL extra into a zoomable
 * TouchImageView through Universal Image Loader. The left header button closes it and the right
 * one opens SettingActivity.
 */
package io.braneren.safetyapp.safety;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.braneren.safetyapp.safety.helpers.TouchImageView;

import braneren.safetyapp.safety.R;

public class Visor extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor);
        MainActivity.fillHeader(this);
        getActionBar().hide();

        // The action bar is already hidden; its Up and home affordances are turned off as well.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Disable the Up button
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        try {
            // The zoomable image view
            TouchImageView reportImage = (TouchImageView) findViewById(R.id.grande);

            // Getting data from bundle
            Intent intent = getIntent();
            // If the intent has no extras, this line throws; the exception is caught, its stack
            // trace is printed, and the image stays empty.
            String data = intent.getExtras().getString("IMG_URL");

            ImageLoader.getInstance().displayImage(data, reportImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void leftButtonClick(View v) {
        finish();
    }

    @Override
    public void rightButtonClick(View v) {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }
}
