/*
 * Puts a finger-drawn signature view into the layout's signature area. When save is pressed, it
 * renders that view into a bitmap, writes the bitmap as a PNG and closes the screen. The drawn
 * path lives only in the view, so a recreated activity starts blank.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.util.GTConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a signature drawn with the finger. Save writes it as a PNG to the outbox under the name
 * given in the "file_name" extra and sets GTConstants.isSignature; Back leaves without saving.
 */
public class SignatureScreen extends Activity {
    SignatureView signatureView;
    /**
     * Appended directly to GTConstants.sendfileFolder, so it must carry its own separator, such as
     * the leading "/" from createSignatureFileName.
     */
    String fileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileName = extras.getString("file_name", "");
        }

        signatureView = new SignatureView(this);
        ((LinearLayout) findViewById(R.id.signatureArea)).addView(signatureView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_save_signature).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSignature();
                // Runs whether or not the save succeeded; a failure only shows the toast.
                finish();
            }
        });
    }

    private void saveSignature() {
        try {
            // Clamped to at least one pixel because createBitmap rejects a zero size, as for a
            // view not yet laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(signatureView.getWidth(), 1), Math.max(signatureView.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // Also draws the white background, so the PNG is black on white.
            signatureView.draw(new Canvas(bitmap));
            File file = new File(GTConstants.sendfileFolder + fileName);
            // Creates the outbox folder if it is missing, so the stream can open.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            GTConstants.isSignature = true;
        } catch (Exception e) {
            Toast.makeText(this, "Signature Error: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /** Draws a path following the finger. */
    static class SignatureView extends View {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event starts a new stroke; every other action, up included, extends it to the
            // touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the move and up events of this gesture coming.
            return true;
        }
    }
}
