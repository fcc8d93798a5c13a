/*
 * Stand-in for Phone of the VoIP platform's client library, which no registry serves: one phone
 * number of a contact, with its account on the service and both block states. Only the members
 * that the app calls.
 */
package com.voipswitch.contacts;

public class Phone {
    private final long mId;
    private final String mUser;
    private final String mLogin;
    private final int mType;
    private final String mTypeName;
    private final boolean mBlocked;
    private final boolean mContactBlockedYou;

    /**
     * @param id the phone's data row in the contacts provider, negative when none is stored
     */
    public Phone(long id, String user, String login, int type, String typeName, boolean blocked,
                 boolean contactBlockedYou) {
        mId = id;
        mUser = user;
        mLogin = login;
        mType = type;
        mTypeName = typeName;
        mBlocked = blocked;
        mContactBlockedYou = contactBlockedYou;
    }

    public long getId() {
        return mId;
    }

    public String getUser() {
        return mUser;
    }

    public String getLogin() {
        return mLogin;
    }

    public int getType() {
        return mType;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /** True when we block this phone. */
    public boolean isBlocked() {
        return mBlocked;
    }

    /** True when the owner of this phone blocks us. */
    public boolean isContactBlockedYou() {
        return mContactBlockedYou;
    }

    @Override
    public String toString() {
        return mUser;
    }
}
