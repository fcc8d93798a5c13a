/*
 * Stand-in for Contact of the VoIP platform's client library, which no registry serves: a contact
 * built from its phones. Only the members that the app calls.
 */
package com.voipswitch.contacts;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class Contact {
    private final List<Phone> mPhones;

    public Contact(Phone... phones) {
        mPhones = Arrays.asList(phones);
    }

    /**
     * Returns the first phone with an account on the service (a buddy), or null.
     */
    public Phone getFirstBuddyPhone() {
        for (Phone phone : mPhones) {
            if (!TextUtils.isEmpty(phone.getLogin())) {
                return phone;
            }
        }
        return null;
    }
}
