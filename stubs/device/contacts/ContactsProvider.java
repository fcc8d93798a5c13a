/*
 * Stand-in for the device's contacts provider, which Robolectric does not install. It keeps
 * raw_contacts, data and aggregation_exceptions in an in-memory SQLite database, with only the
 * columns that the app writes and reads. A raw contact is its own contact: nothing is aggregated,
 * and aggregation exception rows are only kept. Tests and the example register it for
 * ContactsContract.AUTHORITY.
 */
package device.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 0;
    private static final int DATA = 1;
    private static final int DATA_ID = 2;
    private static final int AGGREGATION_EXCEPTIONS = 3;
    private static final String[] TABLES = {"raw_contacts", "data", "data", "aggregation_exceptions"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        // A phones item uri reaches any data row in this stub, while a query on the device's
        // contacts provider also limits it to rows of the phone mimetype.
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", DATA_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type, account_name,"
                + " aggregation_mode, sourceid, sync1, sync2)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2,"
                + " data3, data4, data5, data6, data7, data10, data11, data15, is_primary,"
                + " is_super_primary, data_sync1, data_sync2, data_sync3, group_sourceid)");
        mDb.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
        mDb.execSQL("CREATE TABLE aggregation_exceptions (_id INTEGER PRIMARY KEY, mimetype, type,"
                + " raw_contact_id1 INTEGER, raw_contact_id2 INTEGER, UNIQUE (raw_contact_id1, raw_contact_id2))");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        String table = match == DATA || match == DATA_ID ? "data_view" : TABLES[match];
        return mDb.query(table, projection, where(match, selection), whereArgs(match, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insertOrThrow(TABLES[match(uri)], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == AGGREGATION_EXCEPTIONS) {
            // As on a device, an update sets the rule for the pair of raw contacts it names.
            mDb.insertWithOnConflict(TABLES[AGGREGATION_EXCEPTIONS], null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            return 1;
        }
        return mDb.update(TABLES[match], values, where(match, selection), whereArgs(match, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return mDb.delete(TABLES[match], where(match, selection), whereArgs(match, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every uri has a null type in this stub, unlike the device's contacts provider, which
        // returns the directory or item MIME type of each uri it serves.
        return null;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    private static String where(int match, String selection) {
        return match == DATA_ID ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        return match == DATA_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }
}
