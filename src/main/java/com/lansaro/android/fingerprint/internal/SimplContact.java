/*
 * Holds one contact as an id, a name and lists of phone numbers and emails. It has no logic beyond
 * getters, setters and a readable toString.
 */
package com.lansaro.android.fingerprint.internal;

import java.util.ArrayList;

public final class SimplContact {

    private String contactId;

    private String name;

    private ArrayList<String> emails;

    private ArrayList<String> phoneNumber;

    public SimplContact() {

    }

    /**
     * Keeps the caller's lists by reference, so later changes to them show up here.
     */
    public SimplContact(String contactId, String name, ArrayList<String> phoneNumber, ArrayList<String> emails) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.emails = emails;
    }

    public final String getContactId() {
        return this.contactId;
    }

    public final ArrayList<String> getEmails() {
        return this.emails;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the stored list itself; a contact built with the empty constructor returns null
     * until a setter runs.
     */
    public final ArrayList<String> getPhoneNumber() {
        return this.phoneNumber;
    }


    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhoneNumber(ArrayList<String> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final String toString() {
        // The lists print through ArrayList's own toString, for example [a, b].
        return "SimplContact{" +
                "contactId='" + this.contactId + '\'' +
                ", name='" + this.name + '\'' +
                ", phoneNumber=" + this.phoneNumber +
                ", emails=" + this.emails + '}';
    }
}
