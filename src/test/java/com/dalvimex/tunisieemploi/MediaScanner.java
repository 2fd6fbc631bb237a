/*
 * Answers any provider call by returning a Bundle whose EXTRA_STREAM holds a file Uri built from
 * the path argument; the method name and extras are ignored. Every other provider operation
 * returns null or zero, so queries, inserts, deletes and updates change nothing.
 */
package com.dalvimex.tunisieemploi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Test stand-in for the system's media scanner, which Robolectric lacks. A camera intent meets it
 * when it starts (the app targets API 22, so its file output is scanned then): the scanned file
 * keeps its path. Register it with Robolectric.setupContentProvider(MediaScanner.class,
 * MediaStore.AUTHORITY).
 */
public class MediaScanner extends ContentProvider {
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return out;
	}

	/**
	 * Returning true reports that the provider started.
	 */
	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
