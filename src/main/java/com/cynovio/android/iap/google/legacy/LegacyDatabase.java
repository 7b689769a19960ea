/*
 * Reads and deletes rows of the purchaseLog table in the mobill.db SQLite file at schema version
 * 3. queryPurchases turns each complete row into a PurchaseRecord that pairs a payment sequence
 * with a billing Purchase built from the stored receipt and signature. A caller can then pass that
 * payment sequence to deletePurchase to remove the row. onCreate and onUpgrade only log, so this
 * helper never creates the table itself.
 */
package com.cynovio.android.iap.google.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The legacy SQLite database helper.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class LegacyDatabase extends SQLiteOpenHelper {

    private static final String TAG = "LegacyGoogleDatabase";

    private static final String DB_NAME = "mobill.db";
    private static final int DB_VERSION = 3;

    private final Context context;

    /**
     * Creates an instance of {@link LegacyDatabase}.
     *
     * @param context the context
     */
    public LegacyDatabase(@NonNull Context context) {
        // The null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    private void logInfo(@NonNull String msg) {
        Log.i(TAG, msg);
    }

    private void logDebug(@NonNull String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Deletes a purchase by payment sequence.
     *
     * @param paymentSeq payment sequence
     *
     * @return whether the delete query succeeded
     */
    public boolean deletePurchase(@NonNull String paymentSeq) {
        // The resulting query is "DELETE FROM purchaseLog WHERE paymentseq=?". paymentSeq is bound
        // as an argument rather than joined into the SQL text.
        String table = "purchaseLog";
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM");
        query.append(" ").append(table).append(" ");
        query.append("WHERE").append(" ");
        query.append("paymentseq").append("=").append("?");

        logDebug(String.format("QUERY=%s", query.toString()));

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in finally
            // rolls the delete back. SQLiteException extends SQLException, so missing-table and
            // open errors also end up returning false.
            db.beginTransaction();
            db.execSQL(query.toString(), new Object[]{paymentSeq});
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        // Returns true even when no row matched paymentSeq.
        return true;
    }

    /**
     * Gets the purchase records.
     *
     * @return nullable purchase records
     */
    @Nullable
    public List<PurchaseRecord> queryPurchases() {
        // The file is checked first because getReadableDatabase would create an empty database,
        // with no purchaseLog table, when none exists. A missing file therefore yields null, while
        // an empty table yields an empty list.
        File database = context.getDatabasePath(DB_NAME);
        if (database == null || !database.exists()) {
            Log.d(TAG, "Database file not exists.");
            return null;
        }

        final String query = "SELECT * FROM purchaseLog";
        logDebug(String.format("QUERY=%s", query));

        List<PurchaseRecord> purchaseRecords = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.rawQuery(query, null);
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                try {
                    int columnReceipt = cursor.getColumnIndex("receipt");
                    int columnPaymentSeq = cursor.getColumnIndex("paymentseq");
                    int columnSignature = cursor.getColumnIndex("signature");

                    // Rows from a table without these columns, or with an empty value in any of
                    // them, are skipped instead of ending the scan.
                    if (columnReceipt == -1 || columnPaymentSeq == -1 || columnSignature == -1) {
                        continue;
                    }

                    String paymentSeq = cursor.getString(columnPaymentSeq);
                    String receipt = cursor.getString(columnReceipt);
                    String signature = cursor.getString(columnSignature);

                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {
                        continue;
                    }

                    // The Purchase constructor throws JSONException when the receipt is not valid
                    // JSON. The catch below drops only that row and keeps reading.
                    Purchase signedReceipt = new Purchase(receipt, signature);
                    purchaseRecords.add(new PurchaseRecord(paymentSeq, signedReceipt));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SQLiteException ex) {
            // A database error during the scan returns the records collected so far, not null.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchaseRecords;
    }

    /**
     * No tables are created here, so a newly created file has no purchaseLog table, and later
     * queries on it fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyGoogleDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyGoogleDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    /**
     * The purchase record.
     */
    public static class PurchaseRecord {

        @NonNull
        private final String paymentSeq;

        @NonNull
        private final Purchase signedReceipt;

        /**
         * paymentSeq is the key that deletePurchase takes to remove this row.
         */
        PurchaseRecord(@NonNull String paymentSeq, @NonNull Purchase signedReceipt) {
            this.paymentSeq = paymentSeq;
            this.signedReceipt = signedReceipt;
        }

        /**
         * Gets the payment sequence.
         *
         * @return The payment sequence
         */
        @NonNull
        public String getPaymentSeq() {
            return paymentSeq;
        }

        /**
         * Gets the signed receipt.
         *
         * @return The signed receipt.
         */
        @NonNull
        public Purchase getSignedReceipt() {
            return signedReceipt;
        }
    }
}
