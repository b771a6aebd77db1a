/*
 * Turns a loosely typed contact map into insert operations for the contacts Data table, appending
 * them to a list the caller owns. buildContactOperations reads each known key, keeps only String
 * values, maps label text to ContactsContract type constants and starts every row with
 * newDataBuilder. newDataBuilder links each row either to a known raw contact id or to the result
 * of an earlier operation in the same batch. Nothing here applies the operations; it only queues
 * them and writes debug traces through logDebug. The activity also declares two authority strings,
 * a default index and a Wi-Fi lock field.
 */
package com.valnelin.supershare;

import android.content.ContentProviderOperation;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.util.Log;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class is final, and both contact helpers are static and use no instance fields. Callers can
 * build operations without creating or holding an activity.
 */
public final class MainActivity extends BaseActivity {
    /**
     * These authority strings are public final instance fields rather than static constants like
     * DEFAULT_INDEX. Any code that reads them needs an activity instance.
     */
    public final String contactBatchAuthority = "com.valnelin.supershare/contact_batch";
    public final String networkAuthority = "com.valnelin.supershare/network";
    public static final int DEFAULT_INDEX = 0;

    public WifiManager.WifiLock wifiLock;

    /**
     * Every trace from the contact builder goes through here, at debug priority and under one
     * fixed tag, so one logcat filter on that tag shows the whole queueing sequence.
     */
    public static void logDebug(final String message) {
        Log.d("SuperShareNative", message);
    }

    /**
     * Appends one insert operation per non-empty field of the contact map to the given list.
     * The rows are linked to {@code rawContactId} when given, otherwise to the result of the
     * operation at {@code backReferenceIndex}.
     */
    @SuppressWarnings("unchecked")
    public static void buildContactOperations(ArrayList<ContentProviderOperation> operations,
                                              String rawContactId,
                                              Integer backReferenceIndex,
                                              Map<String, Object> contactMap) {
        // --- 1. Names ---
        String firstName = "";
        // Every field in this method is read this way. A missing key, a null or a value of any
        // other type leaves the empty string, so wrong types are dropped quietly instead of
        // throwing ClassCastException, and later isEmpty checks treat them as absent.
        Object rawFName = contactMap.get("firstName");
        if (rawFName instanceof String) {
            firstName = (String) rawFName;
        }

        String lastName = "";
        Object rawLName = contactMap.get("lastName");
        if (rawLName instanceof String) {
            lastName = (String) rawLName;
        }

        String middleName = "";
        Object rawMName = contactMap.get("middleName");
        if (rawMName instanceof String) {
            middleName = (String) rawMName;
        }

        String prefix = "";
        Object rawPrefix = contactMap.get("prefix");
        if (rawPrefix instanceof String) {
            prefix = (String) rawPrefix;
        }

        String suffix = "";
        Object rawSuffix = contactMap.get("suffix");
        if (rawSuffix instanceof String) {
            suffix = (String) rawSuffix;
        }

        String phoneticFirstName = "";
        Object rawPhoneticFirstName = contactMap.get("phoneticFirstName");
        if (rawPhoneticFirstName instanceof String) {
            phoneticFirstName = (String) rawPhoneticFirstName;
        }

        String phoneticLastName = "";
        Object rawPhoneticLastName = contactMap.get("phoneticLastName");
        if (rawPhoneticLastName instanceof String) {
            phoneticLastName = (String) rawPhoneticLastName;
        }

        String phoneticMiddleName = "";
        Object rawPhoneticMiddleName = contactMap.get("phoneticMiddleName");
        if (rawPhoneticMiddleName instanceof String) {
            phoneticMiddleName = (String) rawPhoneticMiddleName;
        }

        // Debug trace of the raw map for contacts matching a specific name
        if (firstName.contains("外卖") || lastName.contains("外卖")) {
            // This prints the entire map through its toString, nested lists included, but only
            // when the first or last name contains the literal. Middle names, nicknames and other
            // fields are not tested.
            logDebug("DEBUG [NATIVE-IN]: Raw Data for '外卖' -> " + contactMap);
        }

        // One name row is written if any of the eight parts is non-empty. The empty parts are
        // still written as empty strings, not left out. For example, a map with only
        // phoneticFirstName set yields a row whose seven other name columns all hold empty values.
        if (!firstName.isEmpty() || !lastName.isEmpty() || !middleName.isEmpty() || !prefix.isEmpty() || !suffix.isEmpty()
                || !phoneticFirstName.isEmpty() || !phoneticLastName.isEmpty() || !phoneticMiddleName.isEmpty()) {
            // Each row starts from newDataBuilder, so it carries either the explicit raw contact
            // id or a back-reference, and the linking rule stays the same for every kind of data
            // below.
            operations.add(newDataBuilder(rawContactId, backReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, phoneticFirstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, phoneticLastName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName)
                    .build());
        }

        // --- 2. Organization ---
        Object rawOrg = contactMap.get("organization");
        // The instanceof test checks only the raw Map type and the cast is unchecked. Keys and
        // values are not verified here, and the String checks below guard each read. A non-map
        // organization value counts as absent.
        Map<String, Object> orgMap = rawOrg instanceof Map ? (Map<String, Object>) rawOrg : null;

        String company = "";
        Object companyObj = orgMap != null ? orgMap.get("company") : null;
        if (companyObj instanceof String) {
            company = (String) companyObj;
        }

        String orgTitle = "";
        Object titleObj = orgMap != null ? orgMap.get("title") : null;
        if (titleObj instanceof String) {
            orgTitle = (String) titleObj;
        }

        // Role is read from the top level of the contact map, not from the organization map, yet
        // it goes into the organization row as JOB_DESCRIPTION.
        String role = "";
        Object roleObj = contactMap.get("role");
        if (roleObj instanceof String) {
            role = (String) roleObj;
        }

        // Any one of company, title or role is enough to write the row. Its TYPE is always
        // TYPE_WORK, whatever the source data says.
        if (!company.isEmpty() || !orgTitle.isEmpty() || !role.isEmpty()) {
            operations.add(newDataBuilder(rawContactId, backReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, orgTitle)
                    .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, role)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // --- 3. Phones ---
        Object rawPhones = contactMap.get("phones");
        // The cast does not check the list's elements. An element that is not a Map throws
        // ClassCastException when the loop below assigns it, and a null element throws
        // NullPointerException at phone.get. Either stops the method partway, with earlier rows
        // already appended.
        List<Map<String, Object>> phones = rawPhones instanceof List ? (List<Map<String, Object>>) rawPhones : null;
        if (phones != null) {
            for (Map<String, Object> phone : phones) {
                String value = "";
                Object valObj = phone.get("value");
                if (valObj instanceof String) {
                    value = (String) valObj;
                }

                String labelStr = "";
                Object lblObj = phone.get("label");
                if (lblObj instanceof String) {
                    labelStr = (String) lblObj;
                }

                // The label is lowercased with Locale.ROOT, so matching ignores case and does not
                // depend on the device locale. For example, "WORK" and "Work" both become "work".
                // The original labelStr is kept for the custom LABEL column.
                String label = labelStr.toLowerCase(Locale.ROOT);

                // An entry with an empty or non-string value is skipped entirely, even if it has a
                // label. A label alone never produces a row.
                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing Phone: " + label + " : " + value);
                    int type;
                    // The first matching test wins. Exact "work" and "home" are tested before the
                    // fax checks, so only other labels reach them. A label that
                    // contains "fax", "work" and "home" together becomes
                    // TYPE_FAX_WORK, because that test comes first. A label that matches nothing,
                    // including an empty one, becomes TYPE_CUSTOM.
                    if (label.equals("mobile")) type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    else if (label.equals("home")) type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                    else if (label.equals("work")) type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                    else if (label.equals("fax_work") || (label.contains("fax") && label.contains("work")))
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                    else if (label.equals("fax_home") || (label.contains("fax") && label.contains("home")))
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                    else if (label.equals("pager")) type = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
                    else if (label.equals("other")) type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                    else type = ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;

                    // Every phone row gets an explicit TYPE, so a label that matches nothing still
                    // produces a row rather than being rejected.
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, value)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type);
                    // LABEL is set only for TYPE_CUSTOM, and it takes the text as the caller sent
                    // it, not the lowercased copy. For example, "Car Phone" is stored as
                    // TYPE_CUSTOM with LABEL "Car Phone". An empty label is stored as an empty
                    // LABEL.
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, labelStr);
                    }
                    operations.add(builder.build());
                }
            }
        }

        // --- 4. Emails ---
        Object rawEmails = contactMap.get("emails");
        // The same unchecked list cast is used here: a non-list value skips all emails, and a
        // non-map element throws while the loop runs.
        List<Map<String, Object>> emails = rawEmails instanceof List ? (List<Map<String, Object>>) rawEmails : null;
        if (emails != null) {
            for (Map<String, Object> email : emails) {
                String value = "";
                Object rawValueEmail = email.get("value");
                if (rawValueEmail instanceof String) {
                    value = (String) rawValueEmail;
                }

                String labelStr = "";
                Object rawLabelEmail = email.get("label");
                if (rawLabelEmail instanceof String) {
                    labelStr = (String) rawLabelEmail;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing Email: " + label + " : " + value);
                    int type;
                    // The switch needs an exact match after lowercasing, unlike the substring
                    // tests used for phones. "Work" maps to TYPE_WORK, but "work email" falls
                    // through to TYPE_CUSTOM with its original text as the label.
                    switch (label) {
                        case "home":
                            type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                            break;
                        case "work":
                            type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                            break;
                        case "other":
                            type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                            break;
                        case "mobile":
                            type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
                            break;
                        default:
                            type = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
                            break;
                    }
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, value)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type);
                    // A custom email keeps the caller's original-case label. An empty label still
                    // counts as custom and stores an empty LABEL.
                    if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 5. Websites ---
        Object rawWebsites = contactMap.get("websites");
        // Websites follow the same pattern as emails: only String values are used, an empty URL
        // skips the entry, and the label picks the type.
        List<Map<String, Object>> websites = rawWebsites instanceof List ? (List<Map<String, Object>>) rawWebsites : null;
        if (websites != null) {
            for (Map<String, Object> website : websites) {
                String value = "";
                Object rawValueWebsite = website.get("value");
                if (rawValueWebsite instanceof String) {
                    value = (String) rawValueWebsite;
                }

                String labelStr = "";
                Object rawLabelWebsite = website.get("label");
                if (rawLabelWebsite instanceof String) {
                    labelStr = (String) rawLabelWebsite;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing Website: " + label + " : " + value);
                    int type;
                    // Seven exact labels map to their own website types. Any other text, including
                    // "homepage " with a trailing space, becomes TYPE_CUSTOM, because nothing is
                    // trimmed before the switch.
                    switch (label) {
                        case "homepage":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
                            break;
                        case "blog":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_BLOG;
                            break;
                        case "profile":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;
                            break;
                        case "home":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
                            break;
                        case "work":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
                            break;
                        case "ftp":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_FTP;
                            break;
                        case "other":
                            type = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
                            break;
                        default:
                            type = ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM;
                            break;
                    }
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.URL, value)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, type);
                    // As elsewhere, the label is stored only for custom website rows, in its
                    // original case.
                    if (type == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 6. IMs ---
        Object rawIms = contactMap.get("ims");
        // Each IM entry sets its protocol from the label, while its own TYPE is fixed below.
        List<Map<String, Object>> ims = rawIms instanceof List ? (List<Map<String, Object>>) rawIms : null;
        if (ims != null) {
            for (Map<String, Object> im : ims) {
                String value = "";
                Object rawValueIm = im.get("value");
                if (rawValueIm instanceof String) {
                    value = (String) rawValueIm;
                }

                String labelStr = "";
                Object rawLabelIm = im.get("label");
                if (rawLabelIm instanceof String) {
                    labelStr = (String) rawLabelIm;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing IM: " + label + " : " + value);
                    int protocol;
                    // Several spellings can map to one protocol. "googletalk", "hangouts" and
                    // "google_talk" all become PROTOCOL_GOOGLE_TALK, and "netmeeting" and
                    // "net_meeting" both become PROTOCOL_NETMEETING. The match is exact after
                    // lowercasing.
                    switch (label) {
                        case "aim":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;
                            break;
                        case "msn":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;
                            break;
                        case "yahoo":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;
                            break;
                        case "skype":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;
                            break;
                        case "qq":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;
                            break;
                        case "googletalk":
                        case "hangouts":
                        case "google_talk":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
                            break;
                        case "icq":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;
                            break;
                        case "jabber":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;
                            break;
                        case "netmeeting":
                        case "net_meeting":
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;
                            break;
                        default:
                            protocol = ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
                            break;
                    }
                    // The label chooses the protocol, not the IM type. Every IM row is written
                    // with TYPE_OTHER, whatever the label says.
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, value)
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, protocol)
                            .withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_OTHER);
                    // An unknown protocol is stored as PROTOCOL_CUSTOM, with the original label
                    // text in CUSTOM_PROTOCOL. The IM type stays TYPE_OTHER even so.
                    if (protocol == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 7. Events ---
        Object rawEvents = contactMap.get("events");
        // Events use the value as the date and the label to choose birthday, anniversary or
        // custom.
        List<Map<String, Object>> events = rawEvents instanceof List ? (List<Map<String, Object>>) rawEvents : null;
        if (events != null) {
            for (Map<String, Object> event : events) {
                String value = "";
                Object rawValueEvent = event.get("value");
                if (rawValueEvent instanceof String) {
                    value = (String) rawValueEvent;
                }

                String labelStr = "";
                Object rawLabelEvent = event.get("label");
                if (rawLabelEvent instanceof String) {
                    labelStr = (String) rawLabelEvent;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing Event: " + label + " : " + value);
                    // Only the exact labels "birthday" and "anniversary" get their own types, for
                    // example "Birthday" after lowercasing. "my birthday" becomes TYPE_CUSTOM.
                    int type = label.equals("birthday") ? ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY :
                            (label.equals("anniversary") ? ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY :
                                    ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM);

                    // The value goes into START_DATE unchanged. It is not parsed or checked, so
                    // whatever date text the caller sends is stored as it is.
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, value)
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, type);
                    // A custom event row stores the caller's original label text.
                    if (type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 8. Nicknames ---
        String nickname = "";
        Object rawNickname = contactMap.get("nickname");
        if (rawNickname instanceof String) {
            nickname = (String) rawNickname;
        }

        // Only one nickname is read, from a single top-level string, and it is always written with
        // TYPE_DEFAULT.
        if (!nickname.isEmpty()) {
            logDebug("DEBUG [NATIVE-SYNC]: Queueing Nickname: " + nickname);
            operations.add(newDataBuilder(rawContactId, backReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT)
                    .build());
        }

        // --- 9. Relations ---
        Object rawRelations = contactMap.get("relations");
        // Relation entries hold the related person's name as the value and the relationship as the
        // label.
        List<Map<String, Object>> relations = rawRelations instanceof List ? (List<Map<String, Object>>) rawRelations : null;
        if (relations != null) {
            for (Map<String, Object> relation : relations) {
                String value = "";
                Object rawValueRel = relation.get("value");
                if (rawValueRel instanceof String) {
                    value = (String) rawValueRel;
                }

                String labelStr = "";
                Object rawLabelRel = relation.get("label");
                if (rawLabelRel instanceof String) {
                    labelStr = (String) rawLabelRel;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing Relation: " + label + " : " + value);
                    int type;
                    // Checks run in this order and the first keyword the label contains
                    // decides the type, so reordering changes the result for labels that name
                    // several relations. "mother" and "father" are tested before "parent".
                    // Unmatched labels become TYPE_CUSTOM with the original text as LABEL.
                    if (label.contains("assistant")) type = ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT;
                    else if (label.contains("brother")) type = ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER;
                    else if (label.contains("child")) type = ContactsContract.CommonDataKinds.Relation.TYPE_CHILD;
                    else if (label.contains("domestic") || label.contains("partner")) type = ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER;
                    else if (label.contains("father")) type = ContactsContract.CommonDataKinds.Relation.TYPE_FATHER;
                    else if (label.contains("friend")) type = ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND;
                    else if (label.contains("manager")) type = ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER;
                    else if (label.contains("mother")) type = ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER;
                    else if (label.contains("parent")) type = ContactsContract.CommonDataKinds.Relation.TYPE_PARENT;
                    else if (label.contains("referred")) type = ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY;
                    else if (label.contains("sister")) type = ContactsContract.CommonDataKinds.Relation.TYPE_SISTER;
                    else if (label.contains("spouse")) type = ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE;
                    else type = ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM;

                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Relation.DATA, value)
                            .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, type);
                    // An unmatched relation keeps the caller's original-case text as its LABEL.
                    if (type == ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.Relation.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 10. SIP Addresses ---
        Object rawSipAddresses = contactMap.get("sipAddresses");
        // SIP entries follow the list pattern: non-list values are skipped, and entries with an
        // empty address are dropped.
        List<Map<String, Object>> sipAddresses = rawSipAddresses instanceof List ? (List<Map<String, Object>>) rawSipAddresses : null;
        if (sipAddresses != null) {
            for (Map<String, Object> sip : sipAddresses) {
                String value = "";
                Object rawValueSip = sip.get("value");
                if (rawValueSip instanceof String) {
                    value = (String) rawValueSip;
                }

                String labelStr = "";
                Object rawLabelSip = sip.get("label");
                if (rawLabelSip instanceof String) {
                    labelStr = (String) rawLabelSip;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                if (!value.isEmpty()) {
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing SIP: " + label + " : " + value);
                    int type;
                    // Only "home", "work" and "other" map to their own types, by exact match after
                    // lowercasing. Any other label, empty ones included, becomes TYPE_CUSTOM.
                    switch (label) {
                        case "home":
                            type = ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME;
                            break;
                        case "work":
                            type = ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK;
                            break;
                        case "other":
                            type = ContactsContract.CommonDataKinds.SipAddress.TYPE_OTHER;
                            break;
                        default:
                            type = ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM;
                            break;
                    }
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, value)
                            .withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, type);
                    // A custom SIP row stores the label as the caller sent it.
                    if (type == ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM) builder.withValue(ContactsContract.CommonDataKinds.SipAddress.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 11. Addresses ---
        Object rawAddresses = contactMap.get("addresses");
        // Each address is a map of separate parts plus a preformatted form. A missing or
        // non-string part is treated as empty.
        List<Map<String, Object>> addresses = rawAddresses instanceof List ? (List<Map<String, Object>>) rawAddresses : null;
        if (addresses != null) {
            for (Map<String, Object> address : addresses) {
                String street = "";
                Object rawStreet = address.get("street");
                if (rawStreet instanceof String) {
                    street = (String) rawStreet;
                }

                String city = "";
                Object rawCity = address.get("city");
                if (rawCity instanceof String) {
                    city = (String) rawCity;
                }

                String region = "";
                Object rawRegion = address.get("region");
                if (rawRegion instanceof String) {
                    region = (String) rawRegion;
                }

                String postcode = "";
                Object rawPostcode = address.get("postcode");
                if (rawPostcode instanceof String) {
                    postcode = (String) rawPostcode;
                }

                String country = "";
                Object rawCountry = address.get("country");
                if (rawCountry instanceof String) {
                    country = (String) rawCountry;
                }

                String formattedAddress = "";
                Object rawFormatted = address.get("formattedAddress");
                if (rawFormatted instanceof String) {
                    formattedAddress = (String) rawFormatted;
                }

                String labelStr = "";
                Object rawLabel = address.get("label");
                if (rawLabel instanceof String) {
                    labelStr = (String) rawLabel;
                }

                String label = labelStr.toLowerCase(Locale.ROOT);

                // A row is written if any one of the six address parts is non-empty, and the label
                // is not part of this test. An entry with only a label is skipped. An entry with
                // only a postcode still produces a row.
                if (!street.isEmpty() || !city.isEmpty() || !region.isEmpty() || !postcode.isEmpty()
                        || !country.isEmpty() || !formattedAddress.isEmpty()) {
                    // This trace logs only the label, not the address parts, unlike the phone and
                    // email traces, which log the value too.
                    logDebug("DEBUG [NATIVE-SYNC]: Queueing INSERT Address: " + label);
                    int type;
                    // "work" must match exactly, but any label that contains
                    // "office" also maps to TYPE_WORK. This test runs before the "home"
                    // check, so it wins over it.
                    if (label.equals("work") || label.contains("office")) type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                    else if (label.equals("home")) type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                    else if (label.equals("other")) type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                    else type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;

                    // All six parts are written, the empty ones as empty strings.
                    // FORMATTED_ADDRESS is taken from the input, not built from the separate
                    // parts.
                    ContentProviderOperation.Builder builder = newDataBuilder(rawContactId, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formattedAddress)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, region)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postcode)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
                    // For a custom address, the label in its original case becomes LABEL.
                    if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
                        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, labelStr);
                    operations.add(builder.build());
                }
            }
        }

        // --- 12. Notes ---
        String note = "";
        Object rawNote = contactMap.get("note");
        if (rawNote instanceof String) {
            note = (String) rawNote;
        }

        // Like the nickname, the note is a single top-level string, and it is written only when it
        // is non-empty.
        if (!note.isEmpty()) {
            logDebug("DEBUG [NATIVE-SYNC]: Queueing INSERT Note.");
            operations.add(newDataBuilder(rawContactId, backReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                    .build());
        }
    }

    /**
     * Starts an insert into the Data table. rawContactId wins when both arguments are given. With
     * a back-reference, the raw contact id is filled in when the batch is applied, from the result
     * of the operation at that index. For example, passing 0 when operation 0 inserted the raw
     * contact links every row to it. If both arguments are null, no RAW_CONTACT_ID value is set on
     * the row.
     */
    public static ContentProviderOperation.Builder newDataBuilder(String rawContactId, Integer backReferenceIndex) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (rawContactId != null) {
            // The id is passed as a String, so the stored value is whatever text the caller gives.
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        } else if (backReferenceIndex != null) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex);
        }
        return builder;
    }
}
