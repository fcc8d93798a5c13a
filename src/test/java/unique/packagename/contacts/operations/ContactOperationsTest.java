/*
 * Checks the operations that ContactOperations queues by running them against the in-memory
 * contacts provider stub and reading the stored rows back. Each test gets a fresh provider and
 * BatchOperation from setUp. A test queues work through ContactOperations, calls execute on the
 * shared batch, and then queries raw_contacts, data or aggregation_exceptions through the
 * application's content resolver. The store helper creates and applies a contact in one step, and
 * the row and uri helpers turn a stored data row into the item uri that the update methods take.
 * Because execute empties the batch, checking size after queuing shows whether a method queued
 * anything.
 */
package unique.packagename.contacts.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.voipswitch.contacts.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.contacts.ContactsProvider;
import unique.packagename.contacts.sync.BatchOperation;

@RunWith(RobolectricTestRunner.class)
public class ContactOperationsTest {
    /**
     * Every contact in these tests belongs to this one account, so the account assertions compare
     * against its name and type.
     */
    private static final Account ACCOUNT = new Account("ann@example.org", "unique.packagename");
    private ContactsProvider mProvider;
    private Context mContext;
    private BatchOperation mBatch;

    @Before
    public void setUp() {
        // A new provider instance means a new in-memory database for each test, so row ids do not
        // carry over from one test to the next.
        mProvider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        mContext = RuntimeEnvironment.getApplication();
        mBatch = new BatchOperation(mContext);
    }

    @After
    public void tearDown() {
        // Closes the stub's database, which otherwise stays open after the test.
        mProvider.shutdown();
    }

    /**
     * Sorting by _id returns rows in insertion order, which the index-based assertions rely on. A
     * null selection returns the whole table.
     */
    private List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private ContentValues row(String mimetype) {
        // Returns the first stored row of that mimetype. It throws IndexOutOfBoundsException when
        // there is none, so a test fails here if the row was never written.
        return rows(Data.CONTENT_URI, Data.MIMETYPE + "=?", mimetype).get(0);
    }

    private Uri uri(ContentValues row) {
        // Builds data/<id>, the item uri that the stub matches as a single data row.
        return ContentUris.withAppendedId(Data.CONTENT_URI, row.getAsLong(Data._ID));
    }

    /** Stores a new contact with the rows that fill queues, and returns its raw contact id. */
    private long store(Consumer<ContactOperations> fill) {
        // createNewContact starts the contact, so the fill only adds its rows. execute then
        // applies them and empties the batch.
        fill.accept(ContactOperations.createNewContact(ACCOUNT, "desc", "tag", false, mBatch));
        mBatch.execute();
        List<ContentValues> rawContacts = rows(RawContacts.CONTENT_URI, null);
        // The newest raw contact has the highest _id and sorts last, so even with several stored
        // contacts this returns the one just stored.
        return rawContacts.get(rawContacts.size() - 1).getAsLong(RawContacts._ID);
    }

    /**
     * Builds a work phone numbered +4411. The tests pass -1 as the id for a phone that has no
     * stored data row.
     */
    private static com.voipswitch.contacts.Phone phone(long id, String login, boolean blocked, boolean blockedYou) {
        return new com.voipswitch.contacts.Phone(id, "+4411", login, Phone.TYPE_WORK, "Work", blocked, blockedYou);
    }

    /**
     * The tests expect rows added through this to carry the given raw contact id directly.
     */
    private ContactOperations existing(long rawContactId) {
        return ContactOperations.updateExistingContact(mContext, rawContactId, mBatch);
    }

    @Test
    public void newContactStoresRawContactAndBackReferencedRows() {
        // Ann's contact adds six data rows (two names, an email, a phone, a country and a group
        // membership), which the count of 6 below checks.
        ContactOperations.createNewContact(ACCOUNT, "d1", "t1", false, mBatch)
                .addName("Ann Lee").addName("Ann", "Lee", "Ann Lee").addEmail("ann@example.org")
                .addPhone("Mobile", "+4411", Phone.TYPE_MOBILE, "home", false)
                .addCountry("Poland", "PL").addGroupMember(7);
        // A second contact in the same batch must point its rows at its own insert.
        ContactOperations.createNewContact(ACCOUNT, null, null, true, mBatch).addEmail("bob@example.org");
        mBatch.execute();

        List<ContentValues> rawContacts = rows(RawContacts.CONTENT_URI, null);
        assertEquals(2, rawContacts.size());
        ContentValues ann = rawContacts.get(0);
        assertEquals(ACCOUNT.type, ann.getAsString(RawContacts.ACCOUNT_TYPE));
        assertEquals(ACCOUNT.name, ann.getAsString(RawContacts.ACCOUNT_NAME));
        assertEquals("d1", ann.getAsString(RawContacts.SOURCE_ID));
        assertEquals("d1", ann.getAsString(RawContacts.SYNC1));
        assertEquals("t1", ann.getAsString(RawContacts.SYNC2));
        // Ann's contact was created with false and expects AGGREGATION_MODE_DISABLED. Bob's,
        // created with true, expects the column to stay null.
        assertEquals(RawContacts.AGGREGATION_MODE_DISABLED, (int) ann.getAsInteger(RawContacts.AGGREGATION_MODE));
        assertNull(rawContacts.get(1).getAsString(RawContacts.AGGREGATION_MODE));

        String annId = ann.getAsString(RawContacts._ID);
        assertEquals(6, rows(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", annId).size());
        assertEquals(rawContacts.get(1).getAsString(RawContacts._ID),
                rows(Data.CONTENT_URI, Email.DATA + "=?", "bob@example.org").get(0).getAsString(Data.RAW_CONTACT_ID));
    }

    @Test
    public void existingContactGetsItsIdAndUpdatesOnlyChangedValues() {
        long rawId = store(ops -> ops.addName("Ann").addEmail("a@example.org").addCountry("Poland", "PL"));
        Uri name = uri(row(StructuredName.CONTENT_ITEM_TYPE));
        Uri email = uri(row(Email.CONTENT_ITEM_TYPE));
        Uri postal = uri(row(StructuredPostal.CONTENT_ITEM_TYPE));

        // Each old value equals its new value, so nothing should be queued, and size 0 checks that
        // before anything runs.
        existing(rawId).updateName(name, "Ann", "Ann").updateEmail(email, "a@example.org", "a@example.org")
                .updatePostal(postal, "Poland", "PL", "Poland", "PL");
        assertEquals(0, mBatch.size());

        // This phone is added through an existing contact, so its row is expected to carry rawId
        // itself, which the phone assertion below checks.
        existing(rawId).addPhone("Mobile", "+4411", Phone.TYPE_MOBILE, null, true)
                .updateName(name, "Ann", "Anna").updateEmail(email, "a@example.org", "b@example.org")
                .updatePostal(postal, "Poland", "PL", "Poland", "DE").updateVideo(email, 1234L, "thumb");
        mBatch.execute();

        assertEquals(rawId, (long) row(Phone.CONTENT_ITEM_TYPE).getAsLong(Data.RAW_CONTACT_ID));
        assertEquals("Anna", row(StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.DISPLAY_NAME));
        ContentValues stored = row(Email.CONTENT_ITEM_TYPE);
        assertEquals("b@example.org", stored.getAsString(Email.DATA));
        // updateVideo on the email row is expected to put the string in data10 and the number
        // 1234, as text, in data11.
        assertEquals("thumb", stored.getAsString(Data.DATA10));
        assertEquals("1234", stored.getAsString(Data.DATA11));
        ContentValues country = row(StructuredPostal.CONTENT_ITEM_TYPE);
        // Only the country changed, from PL to DE, so the city keeps Poland.
        assertEquals("Poland", country.getAsString(StructuredPostal.CITY));
        assertEquals("DE", country.getAsString(StructuredPostal.COUNTRY));
    }

    @Test
    public void nameRules() {
        // With given and family names null, the display name is expected to land in the family
        // name while the given name stays null.
        store(ops -> ops.addName(null, null, "Ann Lee"));
        ContentValues name = row(StructuredName.CONTENT_ITEM_TYPE);
        assertEquals("Ann Lee", name.getAsString(StructuredName.FAMILY_NAME));
        assertNull(name.getAsString(StructuredName.GIVEN_NAME));
        Uri uri = uri(name);

        // Both new parts empty and the family name already the display name: nothing to do.
        new ContactOperations(mBatch).updateName(uri, "", "", "Ann Lee", "", "Ann Lee");
        assertEquals(0, mBatch.size());
        // Both new parts empty: the display name moves into the family name.
        new ContactOperations(mBatch).updateName(uri, "Ann", "", "Lee", null, "Ann Lee");
        mBatch.execute();
        // The given name is expected to be cleared to an empty string, not left as Ann and not set
        // to null.
        assertEquals("", row(StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.GIVEN_NAME));
        // Otherwise only the parts that differ are written.
        new ContactOperations(mBatch).updateName(uri, "Ann", "Anna", "Ann Lee", "Ann Lee", "Ann Lee");
        mBatch.execute();
        name = row(StructuredName.CONTENT_ITEM_TYPE);
        assertEquals("Anna", name.getAsString(StructuredName.GIVEN_NAME));
        assertEquals("Ann Lee", name.getAsString(StructuredName.FAMILY_NAME));
    }

    @Test
    public void phoneLabelForms() {
        // The three phones cover, in order, a label, an empty label, and the trailing flag set to
        // true.
        store(ops -> ops.addPhone("Home", "+1", Phone.TYPE_HOME, "home", false)
                .addPhone("Work", "+2", Phone.TYPE_WORK, "", false)
                .addPhone("Other", "+3", Phone.TYPE_OTHER, "other", true));
        List<ContentValues> phones = rows(Data.CONTENT_URI, Data.MIMETYPE + "=?", Phone.CONTENT_ITEM_TYPE);
        // A nonempty label is expected after the fixed prefix and a colon, and also in SYNC1.
        assertEquals("Tolky:home", phones.get(0).getAsString(Phone.LABEL));
        assertEquals("home", phones.get(0).getAsString(Data.SYNC1));
        // An empty label leaves the prefix alone, with no colon.
        assertEquals("Tolky", phones.get(1).getAsString(Phone.LABEL));
        // With the last flag true, neither a label nor SYNC1 is expected, even though the label
        // other was passed.
        assertNull(phones.get(2).getAsString(Phone.LABEL));
        assertNull(phones.get(2).getAsString(Data.SYNC1));
    }

    @Test
    public void freeActionsAreReadBackThroughBuddyProjection() {
        // One addFreeActions call is expected to add a phone, a video and a message action row
        // plus an Im row, each with its own mimetype.
        long rawId = store(ops -> ops.addFreeActions("ann01", "Ann", "+4411", Phone.TYPE_MOBILE, "ann"));

        assertEquals("Free call to Ann", row("vnd.android.cursor.item/vnd.com.tolky.rcs.phone").getAsString("data2"));
        assertEquals("Free video call to Ann", row("vnd.android.cursor.item/vnd.com.tolky.rcs.video").getAsString("data2"));
        assertEquals("Free message to Ann", row("vnd.android.cursor.item/vnd.com.tolky.rcs.message").getAsString("data2"));
        assertEquals("+4411", row(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE).getAsString(Data.SYNC2));

        // The cursor is read by column position, so the order of BUDDY_CONTACT_PROJECTION is part
        // of what is checked: the raw contact id first, then the values passed to addFreeActions
        // in their order.
        try (Cursor buddy = mContext.getContentResolver().query(Data.CONTENT_URI,
                ContactOperations.BUDDY_CONTACT_PROJECTION, Data.MIMETYPE + "=?",
                new String[]{"vnd.android.cursor.item/vnd.com.tolky.rcs.video"}, null)) {
            buddy.moveToFirst();
            // The stub's data view gives contact_id the same value as raw_contact_id, so this
            // holds whichever of the two the projection asks for.
            assertEquals(rawId, buddy.getLong(0));
            assertEquals("ann01", buddy.getString(1));
            assertEquals("+4411", buddy.getString(2));
            assertEquals("Ann", buddy.getString(3));
            assertEquals(Phone.TYPE_MOBILE, buddy.getInt(4));
            assertEquals("ann", buddy.getString(5));
        }
    }

    @Test
    public void payActionsCarryThePhone() {
        // Id -1 marks a phone without a stored row. The pay actions are checked only for its
        // number, type and type name.
        store(ops -> ops.addPayActions(phone(-1, "ann01", false, false)));

        ContentValues call = row("vnd.android.cursor.item/vnd.com.tolky.rcs.phone.out");
        assertEquals("Call +4411", call.getAsString("data2"));
        assertEquals("+4411", call.getAsString("data1"));
        // data1 and data5 are both expected to carry the number, data6 the type as text and data7
        // the type name.
        assertEquals("+4411", call.getAsString("data5"));
        assertEquals(String.valueOf(Phone.TYPE_WORK), call.getAsString("data6"));
        assertEquals("Work", call.getAsString("data7"));
        assertEquals("Send a text to +4411",
                row("vnd.android.cursor.item/vnd.com.tolky.rcs.message.out").getAsString("data2"));
    }

    @Test
    public void mergeRulesKeepStoredRawContactsTogether() {
        long ann = store(ops -> ops.addName("Ann").addEmail("a@example.org"));
        // Stored second, so other's id is higher than ann's.
        long other = store(ops -> ops.addName("Ann L"));

        // The rule is queued on other with ann as the argument, and it is expected back with ann
        // as the first id and other as the second.
        existing(other).addMergeRules(ann);
        mBatch.execute();

        List<ContentValues> rules = rows(AggregationExceptions.CONTENT_URI, null);
        assertEquals(1, rules.size());
        // 1 is AggregationExceptions.TYPE_KEEP_TOGETHER. The stub column is untyped, so the value
        // reads back as a string.
        assertEquals("1", rules.get(0).getAsString(AggregationExceptions.TYPE));
        assertEquals(ann, (long) rules.get(0).getAsLong(AggregationExceptions.RAW_CONTACT_ID1));
        assertEquals(other, (long) rules.get(0).getAsLong(AggregationExceptions.RAW_CONTACT_ID2));
    }

    @Test
    public void blockLabelsFollowBothBlockStates() {
        store(ops -> ops.addPhone("Mobile", "+4411", Phone.TYPE_MOBILE, "home", false));
        // The phone object carries the stored data row's id, and each label is read back from that
        // row.
        long phoneId = row(Phone.CONTENT_ITEM_TYPE).getAsLong(Data._ID);
        com.voipswitch.contacts.Phone phone = phone(phoneId, "ann01", false, false);
        String[][] labels = {
                // blocked by us, blocked by the contact, the label that both methods write; each
                // row's label differs from the one before, so every write shows.
                {"false", "false", "Tolky:ann01"},
                {"true", "false", "Tolky:ann01:A"},
                {"false", "true", "Tolky:ann01:B"},
                {"true", "true", "Tolky:ann01:C"},
        };
        // Runs the four states once through updateBlockPhone and once through
        // updateContactBlockYourPhone, whose labels must agree. The first row of the second pass
        // differs from the last row of the first pass, so that write shows too.
        for (boolean ourSide : new boolean[]{true, false}) {
            for (String[] label : labels) {
                boolean ours = Boolean.parseBoolean(label[0]);
                boolean theirs = Boolean.parseBoolean(label[1]);
                if (ourSide) {
                    // Our block state comes from the argument, and the contact's block state comes
                    // from the contact's buddy phone.
                    new ContactOperations(mBatch).updateBlockPhone(phone, ours,
                            new Contact(phone(-1, "bob", false, theirs)));
                } else {
                    // The first buddy phone is the first with a login.
                    new ContactOperations(mBatch).updateContactBlockYourPhone(phone, theirs,
                            new Contact(phone(-1, null, true, false), phone(-1, "bob", ours, false)));
                }
                // Each state is applied before the next one is set, so a method that queued
                // nothing would leave the previous label and fail the assertion.
                mBatch.execute();
                assertEquals(label[2], row(Phone.CONTENT_ITEM_TYPE).getAsString(Phone.LABEL));
            }
        }

        com.voipswitch.contacts.Phone unstored = phone(-1, "ann01", false, false);
        // Phone id -1 means there is no stored row to write, so both methods are expected to queue
        // nothing.
        new ContactOperations(mBatch).updateBlockPhone(unstored, true, new Contact(phone))
                .updateContactBlockYourPhone(unstored, true, new Contact(phone));
        assertEquals(0, mBatch.size());
    }

    @Test
    public void photoIsPrimaryAndRefreshesImageLoaderAfterExecute() {
        long rawId = store(ops -> ops.addPhoto(new byte[]{1, 2}, "fb", 5L));
        ContentValues photo = row(Photo.CONTENT_ITEM_TYPE);
        assertArrayEquals(new byte[]{1, 2}, photo.getAsByteArray(Photo.PHOTO));
        // Both primary flags are expected to be 1, read back as text.
        assertEquals("1", photo.getAsString(Photo.IS_PRIMARY));
        assertEquals("1", photo.getAsString(Photo.IS_SUPER_PRIMARY));

        Uri uri = uri(photo);
        existing(rawId).updatePhoto(uri, new byte[]{3}, "fb", 6L, rawId);
        // Before execute the preference has no entry, so the -1 default comes back. The entry is
        // written only after applyBatch returns.
        assertEquals(-1L, imageLoaderEntry(uri));
        mBatch.execute();
        assertArrayEquals(new byte[]{3}, row(Photo.CONTENT_ITEM_TYPE).getAsByteArray(Photo.PHOTO));
        // After execute, the uri string maps to the raw contact id that was passed to updatePhoto.
        assertEquals(rawId, imageLoaderEntry(uri));
    }

    @Test
    public void refusedBatchRefreshesNothingAndIsEmptied() {
        // No data row 99 is stored.
        Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, 99);
        new ContactOperations(mBatch).updatePhoto(uri, new byte[]{3}, "fb", 6L, 42L);
        // Deleting a missing row removes 0 rows against an expected count of 1, so applyBatch
        // throws OperationApplicationException and execute takes its catch path.
        mBatch.add(ContentProviderOperation.newDelete(uri).withExpectedCount(1).build());
        mBatch.execute();
        // The queued image loader entry is dropped along with the batch, so the preference stays
        // unset.
        assertEquals(-1L, imageLoaderEntry(uri));
        assertEquals(0, mBatch.size());
    }

    /**
     * Reads the image loader preference for the uri string, giving -1 when none is stored.
     */
    private long imageLoaderEntry(Uri uri) {
        return mContext.getSharedPreferences(BatchOperation.IMAGE_LOADER_PREFS, Context.MODE_PRIVATE)
                .getLong(uri.toString(), -1L);
    }

    @Test
    public void deleteRemovesTheRow() {
        store(ops -> ops.addEmail("a@example.org").addName("Ann"));
        // The row's uri is resolved before the delete is queued, so it names the stored email row.
        new ContactOperations(mBatch).addDeleteOp(uri(row(Email.CONTENT_ITEM_TYPE)));
        mBatch.execute();
        assertEquals(0, rows(Data.CONTENT_URI, Data.MIMETYPE + "=?", Email.CONTENT_ITEM_TYPE).size());
        // Only the name row is left.
        assertEquals(1, rows(Data.CONTENT_URI, null).size());
    }
}
