/*
 * Collects contacts-provider operations and photo-cache entries from callers, then sends the
 * operations in one applyBatch call and records the cache entries only after that call returns.
 * Callers keep one instance per batch. add and addUpdateImageLoaderOp queue work, size reports how
 * many operations are queued, and execute sends everything and empties both queues.
 */
package unique.packagename.contacts.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues operations for the contacts provider and applies them in one batch, so that data rows
 * can back-reference a raw contact inserted earlier in the same batch.
 */
public class BatchOperation {
    /**
     * SharedPreferences file of the image loader entries: each uri string maps to the raw contact
     * id whose photo that uri holds.
     */
    public static final String IMAGE_LOADER_PREFS = "image_loader";
    private final Context mContext;
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();
    /**
     * Keyed by uri string, so queuing the same uri twice keeps only the last raw contact id.
     */
    private final Map<String, Long> mImageLoaderUpdates = new HashMap<>();

    public BatchOperation(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    public void addUpdateImageLoaderOp(String uriKey, long rawContactId) {
        mImageLoaderUpdates.put(uriKey, rawContactId);
    }

    /**
     * Applies the queued operations, then refreshes the image loader entries queued with them.
     * The batch is empty afterwards, whether the provider took it or not.
     */
    public void execute() {
        try {
            // If the provider throws, control jumps to the catch and the preference loop is
            // skipped, so no entry can point at a photo that was not stored.
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, mOperations);
            SharedPreferences.Editor editor =
                    mContext.getSharedPreferences(IMAGE_LOADER_PREFS, Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, Long> entry : mImageLoaderUpdates.entrySet()) {
                editor.putLong(entry.getKey(), entry.getValue());
            }
            // apply writes the preferences to disk asynchronously, but a reader in the same
            // process sees the new values at once.
            editor.apply();
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(BatchOperation.class.getSimpleName(), "Cannot apply the contacts batch", e);
        }
        // Clearing comes after the try, so a refused batch is dropped rather than retried by the
        // next execute.
        mOperations.clear();
        mImageLoaderUpdates.clear();
    }
}
