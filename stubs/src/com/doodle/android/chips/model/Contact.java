/*
 * Stand-in for the doodle chips library's Contact (com.doodle.android:android-material-chips; not
 * served here): a holder of the values the caller (PeopleSelectFragment) sets.
 */
package com.doodle.android.chips.model;

import android.net.Uri;

public class Contact {

    private final String mFirstName;
    private final String mLastName;
    private final String mDisplayName;
    private final String mEmailAddress;
    private final Uri mAvatarUri;
    private Object mId;

    public Contact(String firstName, String lastName, String displayName, String emailAddress, Uri avatarUri) {
        mFirstName = firstName;
        mLastName = lastName;
        mDisplayName = displayName;
        mEmailAddress = emailAddress;
        mAvatarUri = avatarUri;
    }

    public void setId(Object id) {
        mId = id;
    }
}
