package com.quaralia.halipratik.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;

/**
 * Shows the picture file named by the "image_path" extra (an absolute path) over the whole screen.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        ImageView imageView = findViewById(R.id.imageView);
        String imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            // A missing or unreadable file decodes to null and leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }
}
