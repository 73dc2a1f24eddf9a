package com.bratetra.plus.studios.grow.journal;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application start: sets up the ImageLoader that the journal list, the galleries and the
 * image viewer display their pictures with.
 */
public class GrowJournalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
