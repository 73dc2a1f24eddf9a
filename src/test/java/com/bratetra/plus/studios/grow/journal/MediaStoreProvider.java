package com.bratetra.plus.studios.grow.journal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, as far as the picture jobs meet it: a picked picture's row gives its
 * file path, and a camera's output file is scanned into a content uri.
 */
public class MediaStoreProvider extends ContentProvider {

    private final List<String> paths = new ArrayList<>();

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture's row, as the gallery would list it. */
    public Uri add(String path) {
        paths.add(path);
        return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
    }

    /** The file that was scanned last, as the camera's output is. */
    public String lastPath() {
        return paths.get(paths.size() - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()))});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(arg));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
