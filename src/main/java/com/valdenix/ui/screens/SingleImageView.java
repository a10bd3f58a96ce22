/*
 * Decodes the whole file at the static path ImageViewer.file_name into the image view at creation,
 * so that path must be set before this screen opens.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.valdenix.R;

/**
 * Shows the photo chosen in ImageViewer (ImageViewer.file_name).
 */
public class SingleImageView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_image_view);
        ImageView imageView = findViewById(R.id.singleImage);
        imageView.setImageBitmap(BitmapFactory.decodeFile(ImageViewer.file_name));
    }
}
