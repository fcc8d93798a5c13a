/*
 * Builds one contact through ContactOperations into a BatchOperation, applies it against the
 * in-memory provider stub, and prints the resulting raw contact and data rows as text.
 */
package unique.packagename.contacts;

import android.accounts.Account;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.contacts.ContactsProvider;
import unique.packagename.contacts.operations.ContactOperations;
import unique.packagename.contacts.sync.BatchOperation;

/**
 * The README's example: stores one new contact through the contacts-provider stand-in and prints
 * the rows that it then holds. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsExample {
    @Test
    public void run() {
        // Registering the stub under the contacts authority is what lets the application's content
        // resolver, used inside BatchOperation.execute, reach it.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        BatchOperation batch = new BatchOperation(RuntimeEnvironment.getApplication());
        // Each add call only queues operations in the batch, and nothing reaches the provider
        // before execute.
        ContactOperations.createNewContact(new Account("ann@example.org", "unique.packagename"), "ann01", null,
                        false, batch)
                .addName("Ann", "Lee", "Ann Lee")
                .addPhone("Mobile", "+441234567", Phone.TYPE_MOBILE, "mobile", false)
                .addEmail("ann@example.org")
                .addFreeActions("ann01", "Ann Lee", "+441234567", Phone.TYPE_MOBILE, "ann");
        batch.execute();

        // The queries go to the provider object directly. The try closes both cursors before
        // shutdown closes the database under them.
        try (Cursor raw = provider.query(RawContacts.CONTENT_URI, null, null, null, null);
             Cursor data = provider.query(Data.CONTENT_URI, new String[]{Data._ID, Data.RAW_CONTACT_ID,
                     Data.MIMETYPE, "data1", "data2", "data3"}, null, null, null)) {
            System.out.println(DatabaseUtils.dumpCursorToString(raw) + DatabaseUtils.dumpCursorToString(data));
        }
        provider.shutdown();
    }
}
