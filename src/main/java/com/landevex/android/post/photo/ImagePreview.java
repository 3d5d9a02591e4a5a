/*
 * Shows one image handed over by the starting Intent. A type of 1 decodes the image from a file
 * path, and a type of 2 decodes it from a byte array. Any other type shows a centered long toast
 * and leaves the view empty. A cancel image closes the screen. Saving and restoring state use
 * fixed BundleState slots: slots 2 and 3 are added when spot index is 1, and slots 10 and 11 for
 * byte images. On restore, a path image closes the screen, while a byte image re-enables
 * PostHistoryManager.
 */
package com.landevex.android.post.photo;

import app.posthistory.PostHistoryManager;
import app.utils.AppState;
import app.utils.BundleState;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.landevex.android.R;

public class ImagePreview extends AppCompatActivity {

    private ImageView imageView;
    private String imagePath;
    /**
     * Read from "post_img_type" with a default of 0, so a missing extra matches neither case and
     * falls to the toast.
     */
    private int imageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Intent intent = getIntent();
        imageType = intent.getIntExtra("post_img_type", 0);
        imagePath = intent.getStringExtra("post_img_path");
        byte[] imageBytes = intent.getByteArrayExtra("post_img_byte");

        imageView = findViewById(R.id.iv_preview);
        switch (imageType) {
            case 1:
                // imagePath の場合
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                break;
            case 2:
                // imageBytes の場合
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps full color and alpha at four bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options));
                break;
            default:
                // The activity stays open with an empty image until the cancel image is tapped.
                Toast toast = Toast.makeText(this, R.string.toast_16, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        }

        ImageView buttonCancel = findViewById(R.id.iv_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Dropping the drawable releases the view's hold on the decoded bitmap when the screen
            // is destroyed.
            imageView.setImageDrawable(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
        // imageType was already read from the Intent in onCreate, which runs before this method. A
        // path preview is closed rather than rebuilt.
        if (imageType == 1) {
            finish();
        } else if (imageType == 2) {
            BundleState.restoreState(savedInstanceState, 10);
            BundleState.restoreState(savedInstanceState, 11);
            PostHistoryManager.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
        // Slots 10 and 11 are saved for byte images only, matching the restore side, which reads
        // them only for type 2.
        if (imageType == 2) {
            BundleState.saveState(outState, 10);
            BundleState.saveState(outState, 11);
        }
    }
}
