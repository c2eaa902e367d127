/*
 * Builds the list in two passes. First, one query of Contacts reads each id and display name into
 * a LinkedHashMap keyed by id. Then one query each of the Email and Phone data tables attaches
 * every row to its contact by that id. Data rows whose contact id did not show up in the first
 * pass are dropped. Contacts with no e-mail or phone are still returned, with empty lists.
 */
package br.gov.norneto.nelmobile;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone's contacts, each with its e-mails and phone numbers, for the page's contact
 * picker (BNBActivity.obterContatos).
 */
public class ContactsReader {

    public static ArrayList<ContactInfo> readContacts(Activity activity) {
        Map<String, ContactInfo> contacts = new LinkedHashMap<>();
        // Rows come back sorted by display name, and the LinkedHashMap keeps that order in the
        // returned list. try-with-resources closes the cursor even if reading it fails.
        try (Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME)) {
            // The resolver can return a null cursor, in which case the loop reads nothing.
            while (cursor != null && cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order, id then name. A repeated id would
                // replace the earlier entry.
                contacts.put(cursor.getString(0), new ContactInfo(cursor.getString(1)));
            }
        }
        addData(activity, contacts, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS, false);
        addData(activity, contacts, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, true);
        return new ArrayList<>(contacts.values());
    }

    /**
     * phone picks the target list: true adds to phones, false to emails. Both tables share the
     * same id-then-value projection.
     */
    private static void addData(Activity activity, Map<String, ContactInfo> contacts, Uri uri,
                                String contactIdColumn, String valueColumn, boolean phone) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{contactIdColumn, valueColumn},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // The id is read as a string so it matches the keys stored in the first pass.
                ContactInfo contact = contacts.get(cursor.getString(0));
                if (contact != null) {
                    (phone ? contact.getPhones() : contact.getEmails()).add(cursor.getString(1));
                }
            }
        }
    }
}
