/*
 * Checks the insert operations that MainActivity.buildContactOperations appends for a contact map:
 * one row in Data.CONTENT_URI per usable field, tagged with a MIME type and a raw contact id, in a
 * fixed kind order. Label strings become platform type constants, and labels that match no rule
 * are kept as custom labels. Rows are read back through resolveValueBackReferences against one
 * fake result, which also lets back-referenced raw contact ids be checked. Debug lines under the
 * SuperShareNative tag are checked through ShadowLog.
 */
package com.valnelin.supershare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactOperationsTest {
    /**
     * One fake result whose URI ends in id 7, so a raw contact id back reference to index 0
     * resolves to 7.
     */
    private static final ContentProviderResult[] RESULTS = {new ContentProviderResult(Uri.parse("content://x/7"))};

    @Test
    public void everyKindOfFieldBecomesOneRowInFixedOrder() {
        // Keys are given out of kind order and land in a HashMap, so the fixed row order checked
        // below must come from the builder itself.
        Map<String, Object> contact = map("note", "met at work", "firstName", "Ann", "lastName", "Lee",
                "addresses", List.of(map("city", "Oslo", "label", "home")),
                "sipAddresses", List.of(map("value", "ann@sip.example", "label", "work")),
                "relations", List.of(map("value", "Bo", "label", "brother")),
                "nickname", "Annie",
                "events", List.of(map("value", "1990-01-02", "label", "birthday")),
                "ims", List.of(map("value", "ann99", "label", "skype")),
                "websites", List.of(map("value", "ann.example", "label", "blog")),
                "emails", List.of(map("value", "ann@example.com", "label", "work")),
                "phones", List.of(map("value", "555", "label", "mobile")),
                "organization", map("company", "Acme", "title", "CTO"));

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A string raw contact id with a null back-reference index puts "42" directly into every
        // row.
        MainActivity.buildContactOperations(operations, "42", null, contact);

        // The required order, one row per kind, from name through postal address to note.
        String[] mimeTypes = {StructuredName.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
                Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE,
                Im.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
                Relation.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE,
                StructuredPostal.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE};
        assertEquals(mimeTypes.length, operations.size());
        for (int i = 0; i < mimeTypes.length; i++) {
            ContentValues row = values(operations.get(i));
            assertEquals(mimeTypes[i], row.getAsString(Data.MIMETYPE));
            assertEquals("42", row.getAsString(Data.RAW_CONTACT_ID));
            assertEquals(Data.CONTENT_URI, operations.get(i).getUri());
        }
        ContentValues name = values(operations.get(0));
        assertEquals("Ann", name.getAsString(StructuredName.GIVEN_NAME));
        // Name parts the map lacks are written as empty strings.
        assertEquals("", name.getAsString(StructuredName.MIDDLE_NAME));
        // The organization row is typed TYPE_WORK even though its map has no label.
        assertEquals(Organization.TYPE_WORK, (int) values(operations.get(1)).getAsInteger(Organization.TYPE));
        assertRow(operations.get(2), Phone.NUMBER, "555", Phone.TYPE, Phone.TYPE_MOBILE);
        assertRow(operations.get(3), Email.ADDRESS, "ann@example.com", Email.TYPE, Email.TYPE_WORK);
        assertRow(operations.get(4), Website.URL, "ann.example", Website.TYPE, Website.TYPE_BLOG);
        assertRow(operations.get(5), Im.DATA, "ann99", Im.PROTOCOL, Im.PROTOCOL_SKYPE);
        assertRow(operations.get(6), Event.START_DATE, "1990-01-02", Event.TYPE, Event.TYPE_BIRTHDAY);
        assertRow(operations.get(7), Nickname.NAME, "Annie", Nickname.TYPE, Nickname.TYPE_DEFAULT);
        assertRow(operations.get(8), Relation.DATA, "Bo", Relation.TYPE, Relation.TYPE_BROTHER);
        assertRow(operations.get(9), SipAddress.SIP_ADDRESS, "ann@sip.example", SipAddress.TYPE, SipAddress.TYPE_WORK);
        assertRow(operations.get(10), StructuredPostal.CITY, "Oslo", StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        assertEquals("met at work", values(operations.get(11)).getAsString(Note.NOTE));
        // Each queued phone logs a debug line with its label, then its value: here mobile and 555.
        assertTrue(ShadowLog.getLogsForTag("SuperShareNative").stream().anyMatch(log ->
                log.type == Log.DEBUG && log.msg.equals("DEBUG [NATIVE-SYNC]: Queueing Phone: mobile : 555")));

        // Same contact with a null id and back-reference index 0: every row now takes its raw
        // contact id from result 0, which resolves to 7.
        ArrayList<ContentProviderOperation> linked = new ArrayList<>();
        MainActivity.buildContactOperations(linked, null, 0, contact);
        assertEquals(mimeTypes.length, linked.size());
        for (ContentProviderOperation operation : linked) {
            assertEquals(7L, (long) operation.resolveValueBackReferences(RESULTS, 1).getAsLong(Data.RAW_CONTACT_ID));
        }
    }

    @Test
    public void labelsMapToTypesByExactMatchThenContains() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            // MOBILE matches exactly; Fax (work, home) names both places and yields TYPE_FAX_WORK;
            // home fax yields TYPE_FAX_HOME; my home and Car match no rule and become TYPE_CUSTOM
            // with the text in Phone.LABEL.
            List<ContentProviderOperation> phones = build(map("phones", List.of(
                    map("value", "1", "label", "MOBILE"),
                    map("value", "2", "label", "Fax (work, home)"),
                    map("value", "3", "label", "home fax"),
                    map("value", "4", "label", "my home"),
                    map("value", "5", "label", "Car"))));
            assertRow(phones.get(0), Phone.NUMBER, "1", Phone.TYPE, Phone.TYPE_MOBILE);
            assertRow(phones.get(1), Phone.NUMBER, "2", Phone.TYPE, Phone.TYPE_FAX_WORK);
            assertRow(phones.get(2), Phone.NUMBER, "3", Phone.TYPE, Phone.TYPE_FAX_HOME);
            assertRow(phones.get(3), Phone.LABEL, "my home", Phone.TYPE, Phone.TYPE_CUSTOM);
            assertRow(phones.get(4), Phone.LABEL, "Car", Phone.TYPE, Phone.TYPE_CUSTOM);
            // A recognised label writes only the type, with no LABEL column.
            assertNull(values(phones.get(0)).getAsString(Phone.LABEL));
        } finally {
            Locale.setDefault(saved);
        }

        // Private is no email type and Wedding no event type, so both stay custom with their
        // label, while Homepage maps to TYPE_HOMEPAGE.
        List<ContentProviderOperation> others = build(map(
                "emails", List.of(map("value", "a@b", "label", "Private")),
                "events", List.of(map("value", "2001", "label", "Wedding")),
                "websites", List.of(map("value", "w", "label", "Homepage"))));
        // Rows follow the builder's kind order, so the website row comes before the event row
        // though events are listed first.
        assertRow(others.get(0), Email.LABEL, "Private", Email.TYPE, Email.TYPE_CUSTOM);
        assertRow(others.get(1), Website.URL, "w", Website.TYPE, Website.TYPE_HOMEPAGE);
        assertRow(others.get(2), Event.LABEL, "Wedding", Event.TYPE, Event.TYPE_CUSTOM);
    }

    @Test
    public void relationKeywordsAreTriedInOrder() {
        // Parent (mother) holds two relation words and yields TYPE_MOTHER; father's friend yields
        // TYPE_FATHER; Domestic partner gives TYPE_DOMESTIC_PARTNER; Cousin matches nothing and is
        // kept as a custom label.
        List<ContentProviderOperation> rows = build(map("relations", List.of(
                map("value", "a", "label", "Parent (mother)"),
                map("value", "b", "label", "father's friend"),
                map("value", "c", "label", "Domestic partner"),
                map("value", "d", "label", "Cousin"))));
        assertRow(rows.get(0), Relation.DATA, "a", Relation.TYPE, Relation.TYPE_MOTHER);
        assertRow(rows.get(1), Relation.DATA, "b", Relation.TYPE, Relation.TYPE_FATHER);
        assertRow(rows.get(2), Relation.DATA, "c", Relation.TYPE, Relation.TYPE_DOMESTIC_PARTNER);
        assertRow(rows.get(3), Relation.LABEL, "Cousin", Relation.TYPE, Relation.TYPE_CUSTOM);
    }

    @Test
    public void officeAddressesAreWorkAndLabelsAloneMakeNoRow() {
        // Home Office yields TYPE_WORK rather than TYPE_HOME; the entry holding only a label has
        // no address part and makes no row; formattedAddress alone is enough for a row, and Cabin
        // becomes a custom label.
        List<ContentProviderOperation> rows = build(map("addresses", List.of(
                map("street", "1 Main St", "label", "Home Office"),
                map("label", "home"),
                map("formattedAddress", "Hut 3", "label", "Cabin"))));
        assertEquals(2, rows.size());
        assertRow(rows.get(0), StructuredPostal.STREET, "1 Main St", StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
        // Address parts the map lacks are written as empty strings.
        assertEquals("", values(rows.get(0)).getAsString(StructuredPostal.CITY));
        assertRow(rows.get(1), StructuredPostal.LABEL, "Cabin", StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
    }

    @Test
    public void imLabelsPickTheProtocolAndTypeIsAlwaysOther() {
        // The label picks Im.PROTOCOL while Im.TYPE is TYPE_OTHER: Hangouts gives Google Talk,
        // net_meeting gives NetMeeting, and the unknown Chat becomes PROTOCOL_CUSTOM with its text
        // in CUSTOM_PROTOCOL.
        List<ContentProviderOperation> rows = build(map("ims", List.of(
                map("value", "a", "label", "Hangouts"),
                map("value", "b", "label", "net_meeting"),
                map("value", "c", "label", "Chat"))));
        assertRow(rows.get(0), Im.DATA, "a", Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
        assertRow(rows.get(1), Im.DATA, "b", Im.PROTOCOL, Im.PROTOCOL_NETMEETING);
        assertRow(rows.get(2), Im.CUSTOM_PROTOCOL, "Chat", Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
        for (ContentProviderOperation row : rows) {
            assertEquals(Im.TYPE_OTHER, (int) values(row).getAsInteger(Im.TYPE));
        }
    }

    @Test
    public void emptyAndNonStringValuesAreSkippedAndExistingRowsKept() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // An operation already in the list shows the builder appends without clearing or replacing
        // earlier items.
        ContentProviderOperation existing = ContentProviderOperation.newInsert(Data.CONTENT_URI).build();
        operations.add(existing);
        // Every field is unusable: a number as first name, a string where the organization map
        // belongs, an empty nickname, an empty and a numeric phone value, an email with only a
        // label and a list as note, so none yields a row.
        MainActivity.buildContactOperations(operations, "1", null, map(
                "firstName", 5, "organization", "Acme", "nickname", "",
                "phones", List.of(map("value", "", "label", "mobile"), map("value", 555, "label", "work")),
                "emails", List.of(map("label", "home")),
                "note", List.of("not a string")));
        assertEquals(1, operations.size());
        assertSame(existing, operations.get(0));
    }

    @Test
    public void namesContainingTheTracedWordLogTheRawMap() {
        // A last name containing the traced word makes the builder log the whole raw map at debug
        // level; a name without it logs nothing under the tag.
        build(map("lastName", "老王外卖"));
        assertTrue(ShadowLog.getLogsForTag("SuperShareNative").stream().anyMatch(log ->
                log.type == Log.DEBUG && log.msg.startsWith("DEBUG [NATIVE-IN]: Raw Data for '外卖' -> {lastName=老王外卖}")));
        // Drops the first build's logs so the empty check sees only the second build.
        ShadowLog.clear();
        build(map("firstName", "Ann"));
        assertTrue(ShadowLog.getLogsForTag("SuperShareNative").isEmpty());
    }

    /**
     * Builds rows for raw contact id "1" with no back reference.
     */
    private static List<ContentProviderOperation> build(Map<String, Object> contact) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        MainActivity.buildContactOperations(operations, "1", null, contact);
        return operations;
    }

    /**
     * Reads every row the same way: back references resolve against RESULTS, and rows with a fixed
     * id come back as their plain values.
     */
    private static ContentValues values(ContentProviderOperation operation) {
        return operation.resolveValueBackReferences(RESULTS, 1);
    }

    /**
     * getAsInteger returns null for an absent column, so the int cast then fails with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertRow(ContentProviderOperation operation, String textColumn, String text,
                                  String typeColumn, int type) {
        ContentValues row = values(operation);
        assertEquals(text, row.getAsString(textColumn));
        assertEquals(type, (int) row.getAsInteger(typeColumn));
    }

    /**
     * Pairs consecutive arguments as key and value; an odd count throws
     * ArrayIndexOutOfBoundsException, a non-string key ClassCastException, and a repeated key
     * keeps the last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
