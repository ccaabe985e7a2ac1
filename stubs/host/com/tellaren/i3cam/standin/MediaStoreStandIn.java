package com.tellaren.i3cam.standin;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Stand-in for the system media store, which Robolectric lacks: a plain content provider for the
 * "media" authority that keeps the images and videos the app registers in an in-memory SQLite
 * table, as the phone's media provider does. It serves MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * (media_type 1), MediaStore.Video.Media.EXTERNAL_CONTENT_URI (media_type 3) and
 * MediaStore.Files.getContentUri("external") (both), each with "/<id>" for one item: query and
 * delete, and insert of images and videos; deleting a row deletes its file (_data), as the system
 * does. install() registers a fresh, empty one for the running test or start, and mounts the
 * external storage it indexes (Robolectric starts with that volume "removed" and StatFs reporting
 * it full), with the space of the disk its folder is on.
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final int VIDEOS = 3;
	private static final int VIDEO_ID = 4;
	private static final int FILES = 5;
	private static final int FILE_ID = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/file", FILES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/file/#", FILE_ID);
	}

	private SQLiteOpenHelper helper;

	/** Mounts the external storage and registers a new, empty media store for the "media" authority. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File volume = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(volume, blocks(volume.getTotalSpace()), blocks(volume.getFreeSpace()),
				blocks(volume.getUsableSpace()));
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	private static int blocks(long bytes) {
		return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
	}

	@Override
	public boolean onCreate() {
		// no name: the database lives in memory only
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
						+ " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, media_type INTEGER,"
						+ " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER,"
						+ " latitude REAL, longitude REAL, duration INTEGER, width INTEGER, height INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The rows a URI names: its media type and, for an item, its id. */
	private SQLiteQueryBuilder rows(Uri uri) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("files");
		int match = MATCHER.match(uri);
		switch (match) {
			case IMAGES:
			case IMAGE_ID:
				builder.appendWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
				break;
			case VIDEOS:
			case VIDEO_ID:
				builder.appendWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
				break;
			case FILES:
			case FILE_ID:
				builder.appendWhere("1=1");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (match == IMAGE_ID || match == VIDEO_ID || match == FILE_ID) {
			builder.appendWhere(" AND _id=" + ContentUris.parseId(uri));
		}
		return builder;
	}

	/** The selection of a URI's rows and the caller's selection, for delete. */
	private String where(Uri uri, String selection) {
		String rows = rows(uri).buildQuery(new String[] { "_id" }, null, null, null, null, null);
		return "_id IN (" + rows + ")" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = rows(uri).query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		Uri base;
		switch (MATCHER.match(uri)) {
			case IMAGES:
				row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
				base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				break;
			case VIDEOS:
				row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
				base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;
			default:
				throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
			row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		}
		long id = helper.getWritableDatabase().insertOrThrow("files", null, row);
		Uri item = ContentUris.withAppendedId(base, id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	/** The app updates no media rows. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(uri, selection);
		Cursor files = db.query("files", new String[] { MediaStore.MediaColumns.DATA }, where, selectionArgs, null, null, null);
		try {
			while (files.moveToNext()) {
				if (files.getString(0) != null) {
					new File(files.getString(0)).delete();
				}
			}
		} finally {
			files.close();
		}
		int count = db.delete("files", where, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
			case IMAGES:
				return "vnd.android.cursor.dir/image";
			case VIDEOS:
				return "vnd.android.cursor.dir/video";
			case FILES:
				return "vnd.android.cursor.dir/file";
			default:
				Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
				try {
					return cursor.moveToFirst() ? cursor.getString(0) : null;
				} finally {
					cursor.close();
				}
		}
	}
}
