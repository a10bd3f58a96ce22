/*
 * Shows a grid of thumbnails for every file in the app's external Pictures folder under scoped
 * storage, or in the GT/r folder of external storage otherwise. ImageAdapter keeps the file paths
 * and decodes each one, downsampled toward 220x220, when its cell is bound. Tapping a cell stores
 * the path in the static file_name, starts SingleImageView and finishes this screen.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class ImageViewer extends Activity {
    ImageAdapter myImageAdapter;
    /**
     * Static, so the tapped path stays available after this activity finishes.
     */
    static String file_name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpg_dialog);
        GridView gridview = findViewById(R.id.gridview);
        myImageAdapter = new ImageAdapter(this);
        gridview.setAdapter(myImageAdapter);

        File[] files;
        if(Utility.isScopedStorage()){
            files = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        } else {
            String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory()+"/GT/r";
            File targetDirector = new File(ExternalStorageDirectoryPath);
            files = targetDirector.listFiles();
        }
        // listFiles returns null when the folder does not exist or cannot be read: the grid stays
        // empty.
        if (files == null) files = new File[0];
        // Every file is added whatever its type; BitmapFactory returns null for one it cannot
        // decode, leaving that cell blank.
        for (File singleFile : files) {
            myImageAdapter.add(singleFile.getAbsolutePath());
        }
        gridview.setOnItemClickListener(myOnItemClickListener);
    }
    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
            try {
                // getItem returns the stored absolute path, so the cast to String holds.
                file_name = (String) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(ImageViewer.this, SingleImageView.class);
                startActivity(intent);
                closescreen();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error opening image [1]", Toast.LENGTH_LONG).show();
            }
        }
    };

    public class ImageAdapter extends BaseAdapter {
        ArrayList<String> itemList = new ArrayList<String>();
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        void add(String path) {
            itemList.add(path);
        }

        public int getCount() {
            return itemList.size();
        }

        public Object getItem(int position) {
            return itemList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            // Reuses a recycled cell when the grid offers one; new cells are 220 px squares,
            // centre-cropped and rotated 90 degrees.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(220, 220));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setRotation(90);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            // Decodes again each time a cell is bound, sized through the two-pass decode below.
            Bitmap myBitmap = decodeSampledBitmapFromUri(itemList.get(position), 220, 220);

            imageView.setImageBitmap(myBitmap);

            return imageView;
        }

        public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);

        }

        /**
         * A 3000x4000 image with a 220x220 request gives heightRatio 18 and widthRatio 14; the
         * width is the shorter side, so it returns 14, which BitmapFactory rounds down to a power
         * of two, 8, giving about 375x500. Images no larger than the request keep 1.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = Math.round((float) height
                        / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Use the ratio of the shorter side of the image
                inSampleSize = width > height ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes directly through closescreen.
        closescreen();
    }
    private void closescreen() {
        this.finish();
    }
}
