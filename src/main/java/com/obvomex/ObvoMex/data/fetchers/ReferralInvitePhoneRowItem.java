/*
 * Holds one contact row for the referral invite list: name, contact id, photo bitmap and a
 * selected flag. Rows sort by name.
 */
package com.obvomex.ObvoMex.data.fetchers;

import android.graphics.Bitmap;

public class ReferralInvitePhoneRowItem implements Comparable<ReferralInvitePhoneRowItem>{

	private String memberName;
    private String contactId;
    private Bitmap profilePic;
    /**
     * Starts false; only setIsSelected changes it.
     */
    private boolean isSelected;
    
	public ReferralInvitePhoneRowItem(String memberName, Bitmap profilePic, String contactId) {
		super();
		this.memberName = memberName;
		this.profilePic = profilePic;
        this.contactId = contactId;
	}
	
	public String getmemberName() {
		return memberName;
	}
	public void setmemberName(String memberName) {
		this.memberName = memberName;
	}
	public Bitmap getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(Bitmap profilePic) {
		this.profilePic = profilePic;
	}

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int compareTo(ReferralInvitePhoneRowItem another) {
        // Uses case-sensitive natural string order, so "Zoe" sorts before "adam". A null name on
        // either side throws NullPointerException.
        return this.memberName.compareTo(another.memberName);
    }
}
