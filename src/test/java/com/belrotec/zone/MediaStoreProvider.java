/*
 * Keeps image file paths in a list in memory and serves them under the media store's authority.
 * insert appends the DATA value and returns the given Uri with the path's 1-based position as its
 * id. query reads that id back from the Uri and returns a one-column, one-row cursor holding the
 * path. call wraps insert for a path and returns the new Uri under EXTRA_STREAM.
 */
package com.belrotec.zone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store: an image's file path (DATA) by its Uri. The album job reads it;
 * Android asks it to scan the camera's file: Uri into a content: Uri (targets below 30).
 */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Index i holds the path with id i + 1; entries are only ever added.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		// The first insert gets id 1, the second id 2, because the size is read after the add.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Id 1 reads index 0. Projection, selection and sort order are ignored, and an id not yet
		// handed out makes get throw IndexOutOfBoundsException.
		cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri) - 1) });
		return cursor;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		Bundle out = new Bundle();
		// Inserts under EXTERNAL_CONTENT_URI whatever the method name is.
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
