package smc.ng;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** A system content provider for a test (media store, media scanner): it answers only what the test overrides. */
public abstract class TestProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returns true, so the provider counts as started.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Reads return null and writes change 0 rows unless a subclass overrides them.
		return null;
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
