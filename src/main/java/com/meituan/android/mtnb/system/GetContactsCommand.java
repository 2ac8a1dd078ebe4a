/*
 * Reads the device's phone contacts for the page, asking for the contacts permission first when
 * needed. onExecute hands a callback and a response to getContactData. With the permission already
 * granted, the list is filled at once and returned with code 10. Otherwise the callback is stored
 * in MTNB under its hash code and a permission screen is started; the callback later fills the
 * data and calls toNotify.
 */
package com.meituan.android.mtnb.system;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.MTNB;

import java.util.ArrayList;
import java.util.List;

/**
 * Get contacts from phone contact book.
 */
class GetContactsCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        // Code 10 is the default for the immediate answer, including when no activity exists and
        // data stays null.
        result.setCode(10);
        final GetContactsResponse response = new GetContactsResponse();
        response.status = 0;
        response.message = "ok";
        getContactData(new OnGetContactPermissionListener() {
            @Override
            public void onGetContactPermission(boolean grant) {
                ContactData contactData = new ContactData();
                if(grant) {
                    contactData.authoried = true;
                    contactData.contactList = getContacts(getJsBridge().getActivity(), true);
                } else {
                    contactData.authoried = false;
                    contactData.contactList = null;
                }
                response.data = contactData;
                // Resets the code to 10, because the waiting path left it at 12 when the
                // permission screen was opened.
                result.setCode(10);
                toNotify(result, response);
            }
        }, response);

        // Asking for the permission: the page is answered when the permission screen is done.
        if (response.data == null && getJsBridge().getActivity() != null) {
            // response.data is null here only when the permission path ran or no activity exists.
            // The activity check separates the two, so only the permission path gets code 12.
            result.setCode(12);
        }
        return response;
    }

    class ContactItem {
        /**
         * Contact's first name.
         */
        String firstName;
        /**
         * Contact's last name.
         */
        String lastName;
        /**
         * Contact's phone number.
         */
        String phone;
    }

    class ContactData {
        boolean authoried;
        List<ContactItem> contactList;
    }

    class GetContactsResponse {
        int status;
        String message;
        ContactData data;
    }

    private ContactData getContactData(OnGetContactPermissionListener listener, GetContactsResponse response) {
        ContactData contactData = null;
        Activity activity = getJsBridge().getActivity();
        if(activity != null) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // This key travels in the intent extra so the permission screen can find the
                // listener in MTNB.
                String listenerKey = String.valueOf(listener.hashCode());
                MTNB.addListenerObject(listenerKey, listener);
                // The permission screen is started by an implicit intent action rather than by
                // class.
                Intent permissionIntent = new Intent("com.meituan.android.mtnb.request_permission");
                permissionIntent.putExtra(
                        RequestPermissionActivity.REQUEST_CONTACTS, listenerKey);
                activity.startActivity(permissionIntent);
            } else {
                contactData = new ContactData();
                contactData.authoried = true;
                contactData.contactList = getContacts(activity, true);
                response.data = contactData;
            }
        }
        return contactData;
    }

    /**
     * Get phone contacts according to permission,if user granted the phone contact permission,it will get all the contacts,
     * otherwise granted is false,and null is returned
     *
     * @param granted if user grand the phone contact permission
     */
    private List<ContactItem> getContacts(Activity activity, boolean granted) {
        // Returns null when there is no activity or granted is false, and an empty list when the
        // cursor is null or has no rows.
        List<ContactItem> contactItems = null;
        if (activity != null && granted) {
            // Columns are read by index below: 1 is the display name and 2 the number; _ID at 0 is
            // not read.
            String[] contactsProjection = {ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            ContentResolver cr = activity.getApplicationContext().getContentResolver();
            Cursor cursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    contactsProjection,
                    null,
                    null,
                    null
            );
            contactItems = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Phone rows are one per number, so a contact with two numbers yields two items.
                do {
                    ContactItem contactItem = new ContactItem();
                    // The whole display name goes into lastName and firstName stays empty, since
                    // the query has no split name fields.
                    contactItem.firstName = "";
                    contactItem.lastName = cursor.getString(1);
                    contactItem.phone = cursor.getString(2);
                    contactItems.add(contactItem);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactItems;
    }
}
