package com.ortiz.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the touch library's image view, with the members the image viewer calls: it turns
 * the shown image a quarter turn at a time and hands back the image turned that far.
 */
public class TouchImageView extends ImageView {

    private int quarterTurns = 0;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image viewer clears this when a page leaves the pager; this view keeps no context of its
     * own beyond the one it was made with, so there is nothing to drop.
     */
    public void setContext(Context context) {
    }

    /**
     * Turns the shown image a quarter turn clockwise.
     */
    public void rotate() {
        quarterTurns = (quarterTurns + 1) % 4;
        setRotation(90f * quarterTurns);
    }

    /**
     * @return the shown bitmap turned by all the turns so far, or null when no bitmap is shown
     */
    public Bitmap getRotatedBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90f * quarterTurns);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
