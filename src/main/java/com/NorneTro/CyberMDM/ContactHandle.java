/*
 * Reads and writes the device's contacts through the ContentResolver passed to the constructor,
 * using the contacts provider's Data table for names, mobile phone numbers and mobile emails. The
 * single-field getters and getUser run one Data query per field and keep only the first matching
 * row. The two list methods scan the Contacts table or the phone rows instead. insert and modify
 * write Data rows and report the outcome in a map whose "_code" is 0 on success or -1 when a
 * guarded step throws, with an empty "_remark". The shared selection string's three placeholders
 * must be filled in the order contact id, MIME type, type.
 */
package com.NorneTro.CyberMDM;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.NorneTro.CyberMDM.data.User;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactHandle {
    /**
     * Provider handle that every query, insert, update and delete goes through; only the
     * constructor sets it.
     */
    private ContentResolver resolver = null;
    /**
     * Matches Data rows of one contact, one MIME type and one DATA2 value. For phone and email
     * rows DATA2 holds the type, so passing the mobile type keeps only mobile entries, e.g. args
     * {"12", the phone item type, "2"}.
     */
    private String  selection = ContactsContract.Data.CONTACT_ID + "="
            +"? and "
            + ContactsContract.Data.MIMETYPE + "=?"+" and "+ ContactsContract.Data.DATA2 + "=?";//提取数据的条件
    /**
     * The numbers are the cursor positions that queryAllUserName reads with getString(0) and
     * getString(1), so the order must stay.
     */
    private String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,                           //0
            ContactsContract.Contacts.DISPLAY_NAME                   //1
    };

    /**
     * Read by position in queryAllFast: 0 is the contact id, 1 the display name, 2 the number.
     */
    private String[] PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    public ContactHandle(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Only null and the empty string fail; a string of spaces counts as valid.
     */
    public static boolean stringIsValid(String str){
        if (str == null || "".equals(str)){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns DATA2 of the contact's first structured-name row, which for that row kind is the
     * given name, not the full display name. An invalid id, no matching row or an empty value all
     * give "".
     */
    public String getName(String contact_id){
        String name = "";
        if (stringIsValid(contact_id)){
            String mimetype = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            String nameSelectArgs[] = new String[]{
                    contact_id,mimetype
            };
            Cursor nameCursor;
            // This query has only two placeholders, so it cannot use the shared three-part
            // selection.
            nameCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                    nameSelectArgs,
                    null);
            // moveToFirst is false on an empty cursor, which leaves name at "".
            if(nameCursor.moveToFirst()){
                name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Data.DATA2));
            }
            // getString returns null for a null column, and this turns that back into "".
            if (!stringIsValid(name)){
                name = "";
            }
            nameCursor.close();
        }
        return name;
    }

    /**
     * Finds the contact's first phone row whose type is mobile and returns its DATA1, the number.
     * Returns "" when the id is invalid or nothing matches.
     */
    public String getPhoneNum(String contact_id){
        String phoneNum="";
        if (stringIsValid(contact_id)){
            String mimetype = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            // Sent as a string to fill the DATA2 placeholder, because every selection argument is
            // a string.
            int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            String phoneSelectArgs[] = new String[]{
                    contact_id,mimetype,String.valueOf(type)
            };
            Cursor phoneCursor;
            phoneCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    phoneSelectArgs,
                    null);
            if(phoneCursor.moveToFirst()){
                phoneNum = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.DATA1));
            }
            if (!stringIsValid(phoneNum)){
                phoneNum = "";
            }
            phoneCursor.close();
        }
        return phoneNum;
    }

    /**
     * Same lookup as getPhoneNum but for email rows. The email mobile type constant has a
     * different value from the phone one, so the two cannot be swapped.
     */
    public String getEmail(String contact_id){
        String email = "";
        if (stringIsValid(contact_id)){
            String mimetype = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            int type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
            String emailSelectArgs[] = new String[]{
                    contact_id,mimetype,String.valueOf(type)
            };
            Cursor emailCursor;
            emailCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    emailSelectArgs,
                    null);
            if(emailCursor.moveToFirst()){
                email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.Data.DATA1));
            }
            if (!stringIsValid(email)){
                email = "";
            }
            emailCursor.close();
        }
        return email;
    }

    /**
     * Fills a User from three separate queries (name, mobile phone, mobile email), closing each
     * cursor before opening the next. Unlike the single getters it does not check contact_id, and
     * a field whose query finds no row keeps whatever value User gave it.
     */
    public User getUser(String contact_id){
        User user = new User();
        user.contact_id = contact_id;

        Cursor nameCursor;
        Cursor phoneCursor;
        Cursor emailCursor;

        String mimetype = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        String nameSelectArgs[] = new String[]{
                contact_id,mimetype
        };
        nameCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                nameSelectArgs,
                null);

        if(nameCursor.moveToFirst()){
            // Given name as in getName, but a null value is stored as is rather than turned into
            // "".
            user.name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Data.DATA2));
        }

        nameCursor.close();

        mimetype = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        // The array takes the current mimetype and type values, so reusing both variables for
        // email below leaves it unchanged.
        String phoneSelectArgs[] = new String[]{
              contact_id,mimetype,String.valueOf(type)
        };

        mimetype = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
        String emailSelectArgs[] = new String[]{
                contact_id,mimetype,String.valueOf(type)
        };
        phoneCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                phoneSelectArgs,
                null);
        if(phoneCursor.moveToFirst()){
            user.phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.DATA1));
        }
        phoneCursor.close();

        emailCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                emailSelectArgs,
                null);
        if(emailCursor.moveToFirst()){
            user.email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.Data.DATA1));
        }
        emailCursor.close();

        return user;
    }

    public ArrayList<User> queryAllUserName(){
        ArrayList<User> userList = new ArrayList<User>();

        User user;
        Cursor contactsCursor;
        contactsCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION,
                null,
                null,
                null);
        while(contactsCursor.moveToNext()){
            user = new User();
            user.contact_id = contactsCursor.getString(0);
            user.name = contactsCursor.getString(1);
            if ("".equals(user.name) || user.name == null){
                user.phonetic = "";
            }else {
                user.phonetic = Utils.cn2Spell(user.name);
            }
            userList.add(user);

        }
        contactsCursor.close();

        return userList;
    }

    public ArrayList<User> queryAllFast(){
        ArrayList<User> userList = new ArrayList<User>();

        User user;
        Cursor contactsCursor;
        contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONE_PROJECTION,null,null,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        while(contactsCursor.moveToNext()){
            user = new User();
            user.contact_id = contactsCursor.getString(0);
            user.name = contactsCursor.getString(1);
            user.phoneNumber = contactsCursor.getString(2);
            try {
                if ("".equals(user.name) || user.name == null){
                    user.phonetic = "";
                }else {
                    user.phonetic = Utils.cn2Spell(user.name);
                }
            }catch (Exception e){
                user.phonetic = "0";
            }
            userList.add(user);

        }
        contactsCursor.close();

        return userList;
    }

    /**
     * Creates a new raw contact, then adds a name, phone and email row for each field that passes
     * stringIsValid, in that order. The first guarded step that throws returns code -1, and rows
     * already written, including the raw contact, stay in place.
     */
    public Map insert(User user){

        Map reMap = new HashMap();

        long rawContactId;
        ContentValues values = new ContentValues();
        // An empty values set asks the provider for a blank raw contact. Its id, read from the
        // returned uri, links every data row written below.
        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        rawContactId = ContentUris.parseId(rawContactUri);
        try {
            if (stringIsValid(user.name)){
                // All steps share values, so each one clears it before filling its own row.
                values.clear();
                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DATA2,user.name);
                values.put (ContactsContract. Data . MIMETYPE, ContactsContract . CommonDataKinds . StructuredName . CONTENT_ITEM_TYPE);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }

        try {
            if (stringIsValid(user.phoneNumber)){
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawContactId);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,user.phoneNumber);
                // The MIMETYPE key named through StructuredName is the same mimetype column of the
                // Data table; here it holds the phone item type.
                values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract . CommonDataKinds . Phone . CONTENT_ITEM_TYPE);
                // The type comes from the user as given and is not forced to mobile, so
                // getPhoneNum finds this number later only if phoneType is the mobile type.
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, user.phoneType);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }
        try {
            if (stringIsValid(user.email)){
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,rawContactId);
                values.put(ContactsContract.CommonDataKinds.Email.DATA,user.email);
                values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,ContactsContract . CommonDataKinds.Email . CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, user.emailType);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }
        reMap.put("_code",0);
        reMap.put("_remark","");
        return reMap;
    }

    /**
     * name and email are treated as the contact's current values. A valid one means a row exists
     * and is updated with user.name or user.email; an invalid one means a new row is inserted
     * under the contact's raw contact. The phone number is always updated in place and never
     * inserted.
     */
    public Map modify(User user,String name,String email){
        Map reMap = new HashMap();
        ContentValues values = new ContentValues();
        Cursor cursor;
        String raw_contact_id = "";
        // The raw contact id is needed only for inserts, so it is looked up only when one may
        // happen; the contact's first Data row supplies it.
        if (!stringIsValid(name) || !stringIsValid(email)){
            cursor = resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.RAW_CONTACT_ID
                    },
                    ContactsContract.Data.CONTACT_ID + "=?",
                    new String[]{
                            user.contact_id
                    },
                    null
            );
            if (cursor.moveToFirst()){
                raw_contact_id = cursor.getString(0);
            }
            cursor.close();
        }
        try {
            values.clear();
            if (stringIsValid(name)){
                values.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, user.name);
                // Updates every structured-name row of the contact, setting the given name column.
                resolver.update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        ContactsContract.Data.CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{
                                user.contact_id,
                                ContactsContract . CommonDataKinds . StructuredName . CONTENT_ITEM_TYPE
                        }
                );
            }else if ( user.name != null ){
                // Runs only when user.name is not null, so an empty name is still inserted. If the
                // lookup above found no row, raw_contact_id stays "".
                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, raw_contact_id);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DATA2,user.name);
                values.put (ContactsContract. Data . MIMETYPE, ContactsContract . CommonDataKinds . StructuredName . CONTENT_ITEM_TYPE);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }
        String phoneSelectArgs[] = new String[]{
                user.contact_id,ContactsContract . CommonDataKinds . Phone . CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
        };
        String emailSelectArgs[] = new String[]{
                user.contact_id,ContactsContract . CommonDataKinds . Email . CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
        };
        try {
            values.clear();
            // Only mobile-type phone rows are matched. If the contact has none, nothing changes
            // and the method still returns code 0.
            values.put(ContactsContract.Data.DATA1, user.phoneNumber);
            resolver.update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    selection,
                    phoneSelectArgs
            );
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }
        try {
            values.clear();
            if (stringIsValid(email)){
                values.put(ContactsContract.Data.DATA1, user.email);
                resolver.update(
                        ContactsContract.Data.CONTENT_URI,
                        values,
                        selection,
                        emailSelectArgs
                );
            }else if (user.email != null ) {
                // The new row gets user.emailType, while the update branch above matches only rows
                // of the mobile email type.
                values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, raw_contact_id);
                values.put(ContactsContract.CommonDataKinds.Email.DATA, user.email);
                values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, user.emailType);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }catch (Exception e){
            reMap.put("_code",-1);
            reMap.put("_remark","");
            return reMap;
        }
        reMap.put("_code",0);
        reMap.put("_remark","");
        return reMap;
    }

    /**
     * Deletes the raw contacts whose contact_id equals the argument. The count of removed rows is
     * discarded.
     */
    public void delete(String contact_id){
        resolver.delete(
                ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract. Data.CONTACT_ID + "=?",
                new String[]{
                        contact_id
                }
        );
    }
}
