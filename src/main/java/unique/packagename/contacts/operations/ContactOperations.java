/*
 * Queues contacts-provider changes for one raw contact into a shared BatchOperation and writes
 * nothing itself, apart from the lookup query in addMergeRules. A factory or constructor picks the
 * mode. For a new contact it queues a raw-contact insert and remembers that insert's batch index
 * so later data rows can point back to it. For an existing contact it only stores the raw contact
 * id. Each add or update method then refills the reused mValues map, queues an insert, update or
 * delete on a sync-adapter URI, and returns this so calls can be chained.
 */
package unique.packagename.contacts.operations;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.voipswitch.contacts.Contact;
import com.voipswitch.contacts.Phone;

import unique.packagename.R;
import unique.packagename.contacts.sync.BatchOperation;

/**
 * Helper class for storing data in the platform content providers.
 */
public class ContactOperations {
    /**
     * Scratch row shared by every builder method; each one clears it before filling it, so keys
     * from the previous row never carry into the next operation.
     */
    private ContentValues mValues;
    private final String mAppName;
    /**
     * Decides how data rows are tied to their raw contact: by back reference to the queued
     * raw-contact insert when true, or by mRawContactId when false.
     */
    private boolean mIsNewContact;
    /**
     * Batch index of this contact's raw-contact insert; set only by the new-contact constructor.
     */
    private int mBackReference;
    /**
     * Used only in existing-contact mode, where it is written into each data row or rule.
     */
    private long mRawContactId;
    private BatchOperation mBatchOperation;
    /**
     * Contact id plus DATA3 to DATA7, which in the rows addFreeActions writes hold login, phone
     * label, display name, phone type and user name.
     */
    public static final String[] BUDDY_CONTACT_PROJECTION = {RawContacts.CONTACT_ID,
            ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6, ContactsContract.Data.DATA7,};

    /**
     * Sets up only the shared map, batch and label; the public constructors below choose the mode.
     * Used directly, the object keeps the Java defaults: existing-contact mode with raw contact id
     * 0.
     */
    public ContactOperations(BatchOperation batchOperation) {
        mValues = new ContentValues();
        mBatchOperation = batchOperation;
        // Label written into the IM rows and into the LABEL of non-ffc phone rows.
        mAppName = "Tolky";
    }

    /**
     * Creates a new contact
     */
    public static ContactOperations createNewContact(Account account, String descriptor, String tag,
                                                     boolean makeSeparate, BatchOperation batchOperation) {
        // Thin wrapper over the new-contact constructor, which queues the raw-contact insert at
        // once.
        return new ContactOperations(account, descriptor, tag, makeSeparate, batchOperation);
    }

    /**
     * Updates an existing contact
     */
    public static ContactOperations updateExistingContact(Context context, long id,
                                                          BatchOperation batchOperation) {
        // Thin wrapper over the existing-contact constructor, which queues nothing.
        return new ContactOperations(context, id, batchOperation);
    }

    /**
     * Adds a new raw contact to the platform contact providers.
     */
    public ContactOperations(Account account, String descriptor, String tag, boolean makeSeparate,
                             BatchOperation batchOperation) {
        this(batchOperation);
        // Read before the add, so it equals the index this insert will take. For example, with 4
        // ops already queued the raw contact becomes op 4, and every later data row's
        // RAW_CONTACT_ID resolves to the id op 4 returns.
        mBackReference = mBatchOperation.size();
        mIsNewContact = true;
        mValues.put(RawContacts.ACCOUNT_TYPE, account.type);
        mValues.put(RawContacts.ACCOUNT_NAME, account.name);
        // Unless a separate contact is requested, automatic aggregation is disabled for this raw
        // contact.
        if (!makeSeparate) {
            mValues.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
        }
        // The descriptor fills both SYNC1 and SOURCE_ID so later syncs can find the row by it.
        if (descriptor != null) {
            mValues.put(RawContacts.SYNC1, descriptor);
            mValues.put(RawContacts.SOURCE_ID, descriptor);
        }
        if (tag != null) {
            mValues.put(RawContacts.SYNC2, tag);
        }

        final Builder builder = newInsertCpo(RawContacts.CONTENT_URI);
        builder.withValues(mValues);
        mBatchOperation.add(builder.build());
    }

    /**
     * Queues nothing; every later data row carries rawContactId directly instead of a back
     * reference.
     */
    public ContactOperations(Context context, long rawContactId, BatchOperation batchOperation) {
        this(batchOperation);
        mIsNewContact = false;
        mRawContactId = rawContactId;
    }

    /**
     * Every insert built here targets the URI with the sync-adapter flag.
     */
    public static Builder newInsertCpo(Uri uri) {
        return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri));
    }

    public ContactOperations addName(String name) {
        mValues.clear();
        // A null or empty name queues no row at all.
        if (!TextUtils.isEmpty(name)) {
            mValues.put(StructuredName.DISPLAY_NAME, name);
            mValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addName(String firstname, String lastname, String displayname) {
        mValues.clear();
        if (!TextUtils.isEmpty(firstname)) {
            mValues.put(StructuredName.GIVEN_NAME, firstname);
        }
        if (!TextUtils.isEmpty(lastname)) {
            mValues.put(StructuredName.FAMILY_NAME, lastname);
        }
        // When neither part is given, displayname becomes the family name. ContentValues keeps a
        // key even for a null value, so the size is then 1 and an insert is always queued. For
        // example, ("", null, "Ann") inserts FAMILY_NAME "Ann".
        if (mValues.size() == 0) {
            mValues.put(StructuredName.FAMILY_NAME, displayname);
        }
        if (mValues.size() > 0) {
            mValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            addInsertOp();
        }
        return this;
    }
    public ContactOperations updateName(Uri uri, String existingName, String newName) {
        mValues.clear();
        // TextUtils.equals treats two nulls as equal, so an unchanged name queues no update.
        if (!TextUtils.equals(existingName, newName)) {
            mValues.put(StructuredName.DISPLAY_NAME, newName);
            addUpdateOp(uri);
        }

        return this;
    }

    public ContactOperations updateName(Uri uri, String existingFirstName,
                                        String newFirstName, String existingLastName, String newLastName,
                                        String existingDisplayName) {
        mValues.clear();
        // When both new parts are empty, the existing display name is moved into the family name
        // and the given name is cleared, unless the last name already matches it. For example,
        // last "Lee" and display "Ann Lee" give FAMILY_NAME "Ann Lee" and GIVEN_NAME "".
        if (TextUtils.isEmpty(newFirstName) && TextUtils.isEmpty(newLastName)) {
            if (!TextUtils.equals(existingLastName, existingDisplayName)) {
                mValues.put(StructuredName.FAMILY_NAME, existingDisplayName);
                mValues.put(StructuredName.GIVEN_NAME, "");
            }
        } else {
            // Only the parts that changed go into the update, so an unchanged part is not
            // rewritten.
            if (!TextUtils.equals(existingFirstName, newFirstName)) {
                mValues.put(StructuredName.GIVEN_NAME, newFirstName);
            }
            if (!TextUtils.equals(existingLastName, newLastName)) {
                mValues.put(StructuredName.FAMILY_NAME, newLastName);
            }
        }
        // An empty map would queue a pointless update, so nothing is queued.
        if (mValues.size() > 0) {
            addUpdateOp(uri);
        }
        return this;
    }

    public ContactOperations addEmail(String email) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        // Queued without any check, so a null or empty address still produces a row.
        mValues.put(Email.DATA, email);
        addInsertOp();
        return this;
    }

    public ContactOperations updateEmail(Uri uri, String existingEmail, String newEmail) {
        mValues.clear();
        if (!TextUtils.equals(existingEmail, newEmail)) {
            mValues.put(Email.DATA, newEmail);
            addUpdateOp(uri);
        }

        return this;
    }

    public ContactOperations addIm(String handle, String userName) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        // Both the protocol and the type are custom and labelled with the app name. The handle is
        // copied to SYNC1 and the user name to SYNC2 so the row can be matched on later syncs.
        mValues.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
        mValues.put(Im.CUSTOM_PROTOCOL, mAppName);
        mValues.put(Im.TYPE, Im.TYPE_CUSTOM);
        mValues.put(Im.LABEL, mAppName);
        mValues.put(Im.DATA, handle);
        mValues.put(ContactsContract.Data.SYNC1, handle);
        mValues.put(ContactsContract.Data.SYNC2, userName);
        addInsertOp();

        return this;
    }

    /**
     * Queues three custom-MIME rows for call, video and message with one data layout, differing
     * only in MIME type and the data2 badge text formatted from a string resource with
     * displayName. It then queues an IM row.
     */
    public ContactOperations addFreeActions(String login, String displayName, String phoneLabel, int phoneType, String userName) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.tolky.rcs.phone");
        // data1 and data4 hold the label, data3 the login, data5 the display name, data6 the type
        // and data7 the user name; SYNC1 and SYNC2 repeat login and label.
        mValues.put("data1", phoneLabel);
        mValues.put("data2", mBatchOperation.getContext().getString(R.string.contact_badge_free_call, displayName));
        mValues.put("data3", login);
        mValues.put("data4", phoneLabel);
        mValues.put("data5", displayName);
        mValues.put("data6", phoneType);
        mValues.put("data7", userName);
        mValues.put(ContactsContract.Data.SYNC1, login);
        mValues.put(ContactsContract.Data.SYNC2, phoneLabel);
        addInsertOp();

        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.tolky.rcs.video");
        mValues.put("data1", phoneLabel);
        mValues.put("data2", mBatchOperation.getContext().getString(R.string.contact_badge_free_video, displayName));
        mValues.put("data3", login);
        mValues.put("data4", phoneLabel);
        mValues.put("data5", displayName);
        mValues.put("data6", phoneType);
        mValues.put("data7", userName);
        mValues.put(ContactsContract.Data.SYNC1, login);
        mValues.put(ContactsContract.Data.SYNC2, phoneLabel);
        addInsertOp();

        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.tolky.rcs.message");
        mValues.put("data1", phoneLabel);
        mValues.put("data2", mBatchOperation.getContext().getString(R.string.contact_badge_free_message, displayName));
        mValues.put("data3", login);
        mValues.put("data4", phoneLabel);
        mValues.put("data5", displayName);
        mValues.put("data6", phoneType);
        mValues.put("data7", userName);
        mValues.put(ContactsContract.Data.SYNC1, login);
        mValues.put(ContactsContract.Data.SYNC2, phoneLabel);
        addInsertOp();
        // The IM row gets phoneLabel as its user name, not userName.
        addIm(login, phoneLabel);

        return this;
    }

    public ContactOperations addPayActions(Phone phone) {
        // The phone's user value serves as both login and label, and its type name is passed as
        // userName.
        return addPayActions(phone.getUser(), phone.getUser(), phone.getType(), phone.getTypeName());
    }

    /**
     * Queues two rows, call-out and message-out. Unlike addFreeActions, data3 and SYNC1 hold the
     * phone label here and data5 holds the login.
     */
    public ContactOperations addPayActions(String login, String phoneLabel, int phoneType, String userName) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.tolky.rcs.phone.out");
        mValues.put("data1", phoneLabel);
        // The badge text is formatted with the login rather than a display name.
        mValues.put("data2", mBatchOperation.getContext().getString(R.string.contact_badge_call_out, login));
        mValues.put("data3", phoneLabel);
        mValues.put("data4", phoneLabel);
        mValues.put("data5", login);
        mValues.put("data6", phoneType);
        mValues.put("data7", userName);
        mValues.put(ContactsContract.Data.SYNC1, phoneLabel);
        mValues.put(ContactsContract.Data.SYNC2, phoneLabel);
        addInsertOp();

        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.tolky.rcs.message.out");
        mValues.put("data1", phoneLabel);
        mValues.put("data2", mBatchOperation.getContext().getString(R.string.contact_badge_message_out, login));
        mValues.put("data3", phoneLabel);
        mValues.put("data4", phoneLabel);
        mValues.put("data5", login);
        mValues.put("data6", phoneType);
        mValues.put("data7", userName);
        mValues.put(ContactsContract.Data.SYNC1, phoneLabel);
        mValues.put(ContactsContract.Data.SYNC2, phoneLabel);
        addInsertOp();

        return this;
    }

    /**
     * Queued as an update on the AggregationExceptions URI. RAW_CONTACT_ID2 comes from a back
     * reference for a new contact and from mRawContactId otherwise.
     */
    public ContactOperations addAgregationRule(long rawContactId) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.AggregationExceptions.CONTENT_ITEM_TYPE);
        // RAW_CONTACT_ID2 is this raw contact, so both raw contacts are kept in one aggregate.
        mValues.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        mValues.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactId);
        addUpdateOpWithRawContactId(ContactsContract.AggregationExceptions.CONTENT_URI, ContactsContract.AggregationExceptions.RAW_CONTACT_ID2);
        return this;
    }

    /**
     * Runs a query immediately, unlike the other methods, using the batch's Context. It queues one
     * keep-together rule per returned Data row, so a raw contact with several data rows gets
     * several identical rules.
     */
    public void addMergeRules(long contactId) {
        String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
        String selection = ContactsContract.Data.CONTACT_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        Cursor data = mBatchOperation.getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        while (data.moveToNext()) {
            addAgregationRule(data.getInt(data.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
        }
        // The cursor is closed only after the loop finishes.
        data.close();
    }

    public ContactOperations addCountry(String country, String code) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        // The country name is stored in the CITY column and the code in COUNTRY; updatePostal
        // reads and writes them the same way.
        mValues.put(StructuredPostal.CITY, country);
        mValues.put(StructuredPostal.COUNTRY, code);
        addInsertOp();
        return this;
    }

    public ContactOperations addPhoto(byte[] bytes, String syncType, long syncRawId) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        mValues.put(Photo.PHOTO, bytes);
        // Marking the photo both primary and super primary makes it the default photo across the
        // aggregate.
        mValues.put(Photo.IS_PRIMARY, 1);
        mValues.put(Photo.IS_SUPER_PRIMARY, 1);
        // SYNC1 and SYNC2 record the photo's source type and raw id, which updatePhoto rewrites
        // together with the image.
        mValues.put(ContactsContract.Data.SYNC1, syncType);
        mValues.put(ContactsContract.Data.SYNC2, syncRawId);
        addInsertOp();
        return this;
    }

    public ContactOperations updatePhoto(Uri uri, byte[] bytes, String syncType, long syncRawId,
                                         long imageLoaderRawId) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        mValues.put(Photo.PHOTO, bytes);
        mValues.put(Photo.IS_PRIMARY, 1);
        mValues.put(Photo.IS_SUPER_PRIMARY, 1);
        mValues.put(ContactsContract.Data.SYNC1, syncType);
        mValues.put(ContactsContract.Data.SYNC2, syncRawId);
        // Queues the row update first and then an image-loader entry keyed by the URI string.
        addUpdateOp(uri);
        addUpdateImageLoaderOp(uri.toString(), imageLoaderRawId);
        return this;
    }

    public ContactOperations updatePostal(Uri uri, String existingCountry, String existingCountryCode,
                                          String newCountry, String newCountryCode) {
        mValues.clear();

        // Each field is updated only if it changed; if neither changed, no update is queued.
        if (!TextUtils.equals(existingCountry, newCountry)) {
            mValues.put(StructuredPostal.CITY, newCountry);
        }
        if (!TextUtils.equals(existingCountryCode, newCountryCode)) {
            mValues.put(StructuredPostal.COUNTRY, newCountryCode);
        }
        if (mValues.size() > 0) {
            addUpdateOp(uri);
        }
        return this;
    }


    /**
     * With ffc true, no LABEL or SYNC1 is written. Otherwise the label is the app name alone when
     * shortLabel is empty, or the app name, a colon and shortLabel, for example app name plus
     * ":home".
     */
    public ContactOperations addPhone(String longLabel, String phone, int type, String shortLabel, boolean ffc) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        mValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        mValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        if (!ffc) {
            if (TextUtils.isEmpty(shortLabel)) {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, mAppName);
                mValues.put(ContactsContract.Data.SYNC1, shortLabel);
            } else {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, mAppName + ":" + shortLabel);
                mValues.put(ContactsContract.Data.SYNC1, shortLabel);
            }
        }

        // SYNC2 and SYNC3 are written in both cases, keeping the long label and the raw number.
        mValues.put(ContactsContract.Data.SYNC2, longLabel);
        mValues.put(ContactsContract.Data.SYNC3, phone);
        addInsertOp();
        return this;
    }

    public ContactOperations addGroupMember(int tolkyGroupId) {
        mValues.clear();
        mValues.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        // The group is referenced by its source id, stored as a decimal string, rather than by a
        // provider row id.
        mValues.put(GroupMembership.GROUP_SOURCE_ID, Integer.toString(tolkyGroupId));
        addInsertOp();
        return this;
    }

    /**
     * Every add method funnels through here, so this is where each data row is tied to its raw
     * contact.
     */
    private void addInsertOp() {
        // For a new contact the id is not known yet; the back reference below fills RAW_CONTACT_ID
        // when the batch runs.
        if (!mIsNewContact) {
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, mRawContactId);
        }
        Builder builder = newInsertCpo(ContactsContract.Data.CONTENT_URI);
        builder.withValues(mValues);
        if (mIsNewContact) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, mBackReference);
        }
        mBatchOperation.add(builder.build());
    }

    /**
     * @param dataName same as the key for mValues
     */
    private void addUpdateOpWithRawContactId(Uri uri, String dataName) {
        // Uses the same tying rule as addInsertOp, but for an update and on the column named
        // dataName.
        if (!mIsNewContact) {
            mValues.put(dataName, mRawContactId);
        }
        Builder builder = newUpdateCpo(uri);
        builder.withValues(mValues);
        if (mIsNewContact) {
            builder.withValueBackReference(dataName, mBackReference);
        }
        mBatchOperation.add(builder.build());
    }

    /**
     * Adds no raw contact id and no selection, so the update applies to whatever rows the given
     * URI matches.
     */
    private void addUpdateOp(Uri uri) {
        Builder builder = newUpdateCpo(uri).withValues(mValues);
        mBatchOperation.add(builder.build());
    }

    /**
     * Delegates to the batch, which keeps the image-loader entries.
     */
    private void addUpdateImageLoaderOp(String uriKey, long rawContactId) {
        mBatchOperation.addUpdateImageLoaderOp(uriKey, rawContactId);
    }

    public static Builder newUpdateCpo(Uri uri) {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri));
    }


    /**
     * Deletes whatever rows the URI matches, with the sync-adapter flag set.
     */
    public void addDeleteOp(Uri uri) {
        Builder builder = newDeleteCpo(uri);
        mBatchOperation.add(builder.build());
    }

    public static Builder newDeleteCpo(Uri uri) {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri));
    }

    /**
     * Add CALLER_IS_SYNC_ADAPTER parameter to the specified URI.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        // Setting CALLER_IS_SYNCADAPTER to true tells the contacts provider the change comes from
        // a sync adapter, so it does not mark the rows dirty for upload.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

    // Label suffix encodes block state: A = blocked by us, B = blocked by the contact, C = both.
    public ContactOperations updateBlockPhone(Phone phone, boolean blocked, Contact contact) {
        // The other side's block state is read from the contact's first buddy phone, while blocked
        // gives ours. For example, if the contact has blocked you and blocked is false, the label
        // ends ":B".
        mValues.clear();
        if (contact.getFirstBuddyPhone().isContactBlockedYou()) {
            if (blocked) {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":C");
            } else {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":B");
            }
        } else {
            if (blocked) {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":A");
            } else {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin());
            }
        }
        // A negative id means no provider row is known, so only an error is logged and nothing is
        // queued.
        long uriId = phone.getId();
        if (uriId >= 0) {
            addUpdateOp(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(String.valueOf(uriId))
                    .build());
        } else {
            Log.e(ContactOperations.class.getSimpleName(), "Cannot found uri to update block phone for number:" + phone);
        }
        return this;
    }

    /**
     * Mirror of updateBlockPhone: blocked is now the contact's state and the first buddy phone's
     * isBlocked is ours. For example, if we already block them and blocked is true, the label ends
     * ":C".
     */
    public ContactOperations updateContactBlockYourPhone(Phone phone, boolean blocked, Contact contact) {
        mValues.clear();
        if (contact.getFirstBuddyPhone().isBlocked()) {
            if (blocked) {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":C");
            } else {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":A");
            }
        } else {
            if (blocked) {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin() + ":B");
            } else {
                mValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, "Tolky:" + phone.getLogin());
            }
        }
        long uriId = phone.getId();
        if (uriId >= 0) {
            addUpdateOp(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(String.valueOf(uriId))
                    .build());
        } else {
            Log.e(ContactOperations.class.getSimpleName(), "Cannot found uri to update block phone for number:" + phone);
        }
        return this;
    }

    /**
     * Writes the thumbnail to DATA10 and the timestamp to DATA11 on the given row without
     * comparing them to the old values.
     */
    public ContactOperations updateVideo(Uri uri, long timestamp, String thumbnail) {
        mValues.clear();
        mValues.put(ContactsContract.Data.DATA10, thumbnail);
        mValues.put(ContactsContract.Data.DATA11, timestamp);
        addUpdateOp(uri);
        return this;
    }
}
