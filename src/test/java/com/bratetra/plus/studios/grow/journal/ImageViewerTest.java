/*
 * Drives the image viewer end to end under Robolectric. Two camera pictures are added to a week's
 * days screen, the gallery opens the second one, and the viewer then pages, rotates, saves and
 * deletes until none are left and it finishes. One AppDriver carries the database, dialogs and
 * activity state through every step. The helpers poll the main looper with short sleeps, because
 * the viewer loads and saves pictures off the main thread. takePicture has to run while the days
 * screen is in front, since it collects that screen's started camera intent and returns the result
 * to it.
 */
package com.bratetra.plus.studios.grow.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bratetra.plus.studios.grow.journal.database.GrowType;
import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;
import com.ortiz.touch.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Job 26: the image viewer pages, turns, saves and deletes a journal's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Marked as not a first run, so startup adds no first-run dialogs or sample journal ahead of
     * the viewer's own dialogs.
     */
    private final AppDriver app = new AppDriver().notFirstRun();

    /** The page the pager shows, once the image loader has put its picture in. */
    private View shownPage(ViewPager pager) throws InterruptedException {
        // Tries up to 200 rounds of idling plus a 10 ms sleep, about two seconds in all, before
        // failing with an AssertionError.
        for (int tries = 0; tries < 200; tries++) {
            app.idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // A page counts only when its left edge equals the pager's scroll offset, which
                // makes it the page in view rather than a kept neighbour. Its TouchImageView must
                // also have a drawable, which shows the loader has finished.
                if (page.getLeft() == pager.getScrollX()
                        && ((TouchImageView) page.findViewById(R.id.bitmap)).getDrawable() != null) {
                    return page;
                }
            }
            // The sleep gives the loader's background thread time to finish before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("no picture shown");
    }

    /** Reads the file once the viewer's "Saving." dialog has closed, which happens after it is written. */
    private BufferedImage saved(File file) throws Exception {
        // Stops once the dialog is gone or after 200 tries; the file is read in either case, so a
        // late save shows up as a failed size check.
        for (int tries = 0; tries < 200 && app.dialog().isShowing(); tries++) {
            Thread.sleep(10);
            app.idle();
        }
        // ImageIO.read returns null when the file is not a readable image.
        return ImageIO.read(file);
    }

    /** Takes a camera picture of the given size for a weekday of the days screen. */
    private File takePicture(DaysActivity days, MediaStoreProvider media, int row, int width, int height)
            throws Exception {
        // The add choice at index 1 starts the camera for a result, and the next line collects
        // that intent.
        app.addToDay(days, row, 0);
        app.clickItem(1);
        Intent camera = shadowOf(days).getNextStartedActivityForResult().intent;
        // Writes a picture of the requested size to the path the media store provider recorded
        // last, which stands for the camera's output file; it must follow the camera launch that
        // records the path.
        File picture = app.picture(media.lastPath(), width, height);
        // RESULT_OK with no data intent makes the app take the picture from the output file it
        // chose.
        shadowOf(days).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        return picture;
    }

    @Test
    public void viewerTurnsSavesAndDeletesPicturesAndClosesWhenNoneAreLeft() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        GrowType grow = app.db().insertGrow("Peppers", null, false);
        app.db().insertWeek("Week 1", grow.getGrowId(), null, GROW_MEDIUM.SOIL);
        // The journal's screens open before the week has its first pictures.
        DaysActivity days = app.openWeek(0);
        // The first picture is 40 wide and 20 tall, so the later rotate-and-save can be checked by
        // its swapped size.
        File first = takePicture(days, media, 1, 40, 20);
        takePicture(days, media, 2, 30, 10);
        days.findViewById(R.id.addImage).performClick();
        // Tapping grid child 1 opens the viewer on the second picture.
        Activity gallery = app.followStarted(days);
        ((GridView) gallery.findViewById(R.id.gridViewGallery)).getChildAt(1)
                .findViewById(R.id.grid_image).performClick();

        ImageViewer viewer = (ImageViewer) app.followStarted(gallery);
        assertFalse(viewer.isFinishing());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.imageGallery);
        assertEquals(2, pager.getAdapter().getCount());
        // The current page matches the tapped grid position, and that picture was taken on the
        // Tuesday row.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Tuesday", ((TextView) shownPage(pager).findViewById(R.id.viewpager_day)).getText());

        // Jumping without animation puts the scroll offset straight on page 0, so shownPage can
        // match it.
        pager.setCurrentItem(0, false);
        TouchImageView shown = (TouchImageView) shownPage(pager).findViewById(R.id.bitmap);
        viewer.findViewById(R.id.rotate).performClick();
        assertEquals(90f, shown.getRotation(), 0f);
        viewer.findViewById(R.id.saveImage).performClick();
        assertEquals("Saving.", shadowOf(app.dialog()).getMessage());
        // After the 90-degree turn, the saved 40×20 picture must read back as 20 wide and 40 tall.
        BufferedImage saved = saved(first);
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());

        viewer.findViewById(R.id.deleteImage).performClick();
        app.idle();
        assertEquals("Do you want to delete this image?", shadowOf(app.dialog()).getTitle());
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        // The database and the pager both drop to one picture, and the viewer stays open while one
        // is left.
        assertEquals(1, app.db().getImages(grow.getGrowId()).size());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        // A long press on the picture offers the same delete; performLongClick returns true only
        // when a listener handled it.
        assertTrue(shownPage(pager).findViewById(R.id.bitmap).performLongClick());
        app.idle();
        app.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.db().getImages(grow.getGrowId()).isEmpty());
        // Deleting the last picture finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
