/*
 * Shows the images of a grow, or of one of its weeks, full screen in a swipeable pager. onCreate
 * reads the title, starting position, week and grow ids from the intent extras. It then builds an
 * ImageAdapter over a new database helper and wires the rotate, delete and save buttons to
 * whichever page is current. Saving writes the current page's rotated bitmap back over its image
 * file as PNG on a worker thread, behind a progress dialog that cannot be cancelled. onResume
 * closes the screen when the image list kept by UIManager is null or empty.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.plus.studios.grow.journal.database.DatabaseOpenHelper;
import com.bratetra.plus.studios.grow.journal.helper.GridViewItem;
import com.bratetra.plus.studios.grow.journal.helper.UIManager;
import com.ortiz.touch.ExtendedViewPager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageViewer extends Activity {

    private ExtendedViewPager gallery;
    /**
     * A weekId of -1 makes the adapter load every image of the grow; it is replaced from the
     * extras when they are present.
     */
    private int weekId = -1, growId;
    private String title;
    private DatabaseOpenHelper sqliteHelper = null;
    private ImageAdapter adapter;
    private ImageView rotate, delete, save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_displayer);
        sqliteHelper = new DatabaseOpenHelper(this);

        int position = 0;

        Bundle bundle = getIntent().getExtras();
        title = null;

        if (bundle != null) {
            title = bundle.getString(UIManager.TITLE);
            position = bundle.getInt(UIManager.IMAGE_POSITION);
            weekId = bundle.getInt(UIManager.WEEK_ID);
            growId = bundle.getInt(UIManager.GROW_ID);

        } else {
            Toast.makeText(this, "There was an error accessing your images, please try again later.",
                    Toast.LENGTH_SHORT).show();

            finish();
        }

        ((TextView) this.findViewById(R.id.imageDisplayer_screen_title)).setText(title);
        gallery = (ExtendedViewPager) this.findViewById(R.id.imageGallery);

        adapter = new ImageAdapter(this, gallery, sqliteHelper, growId, weekId);
        gallery.setAdapter(adapter);
        // Opens on the image that was chosen, not on the first page.
        gallery.setCurrentItem(position);

        rotate = (ImageView) this.findViewById(R.id.rotate);
        rotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.rotateImage(gallery.getCurrentItem());
            }
        });

        delete = (ImageView) this.findViewById(R.id.deleteImage);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = gallery.getCurrentItem();
                // Only opens the adapter's confirmation dialog; nothing is deleted until the user
                // confirms.
                adapter.deleteImage(position);
            }
        });

        save = (ImageView) this.findViewById(R.id.saveImage);
        save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(v.getContext(), "Please wait...", "Saving.");
                // The dialog stays up until the worker thread dismisses it, blocking other input
                // while the file is written.
                dialog.setCancelable(false);

                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        // The bitmap carries the rotations applied on screen; when it is null
                        // nothing is written and the dialog is simply closed.
                        Bitmap bmp = adapter.getRotatedBitmap(gallery.getCurrentItem());

                        if (bmp != null) {
                            FileOutputStream out = null;

                            try {
                                // Overwrites the original file at its stored path, so a rotation
                                // is saved in place.
                                out = new FileOutputStream(adapter.getItem(gallery.getCurrentItem()).getImageUrl());
                                // PNG is lossless, so the quality value of 100 is ignored by the
                                // compressor.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Toasts have to be shown from the UI thread, not from this worker
                                // thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        UIManager.INSTANCE.makeToast(ImageViewer.this, "The image could not be saved");
                                    }
                                });
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Dismissing in finally closes the dialog whether or not the write
                                // succeeded.
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                thread.start();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        List<GridViewItem> images = UIManager.INSTANCE.getImages();

        // Closes the viewer when the shared image list, the one the grid that opened it loaded
        // last, is null or empty.
        if (images == null || images.size() <= 0) {
            finish();
        }
    }
}
