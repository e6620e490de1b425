/*
 * Parcelable record of one invite to a contact: its id, display name and invite status. Equality
 * and hashing use the display name and contact id only, so the same contact with a different
 * status compares equal. The status travels through the parcel as its int code and is mapped back
 * through InviteStatus.getStatusFromInt.
 */
package com.peltevio.pointblank.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookInvite implements Parcelable {
	private String mContactId;
	private String mDisplayName;
	private InviteStatus mInviteStatus;

	private FacebookInvite() {

	}

	public FacebookInvite(String friendId, InviteStatus inviteStatus, String friendDisplayName) {
        mContactId = friendId;
        mInviteStatus = inviteStatus;
		mDisplayName = friendDisplayName;
	}
	
	public String getFriendId() {
		return mContactId;
	}
	
	public InviteStatus getInviteStatus() {
		return mInviteStatus;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	public void setInviteStatus(InviteStatus inviteStatus) {
		this.mInviteStatus = inviteStatus;
	}
	
	public void setContactId(String id) {
		mContactId = id;
	}

	@Override
	public int hashCode() {
		// The result is 31*(31*17 + name hash) + id hash, built from the same two fields that
		// equals compares.
		int hashCode = 17;
		
		// Includes display name
		hashCode = 31 * hashCode + mDisplayName.hashCode();
		
		// Includes contact id
		hashCode = 31 * hashCode + mContactId.hashCode();
		
		return hashCode;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof FacebookInvite) {
			if (o == this) {
				return true;
			} else {
				FacebookInvite rhs = (FacebookInvite) o;
				// Invite status takes no part in the comparison.
				if(rhs.getDisplayName().equals(getDisplayName())) {
					if(rhs.getFriendId() == null ? getFriendId() == null : rhs.getFriendId().equals(getFriendId())) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mContactId);
		// A 0/1 presence flag comes before the status code, so a null status comes back as null;
		// createFromParcel reads the same sequence.
		if(mInviteStatus == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeInt(mInviteStatus.getStatus());
		}
		// The display name goes last as a one-element string array and is read back into a
		// one-element array.
		dest.writeStringArray(new String[] {mDisplayName});
	}

	public static final Parcelable.Creator<FacebookInvite> CREATOR = new Parcelable.Creator<FacebookInvite>() {
		public FacebookInvite createFromParcel(Parcel in) {
            String friendId = in.readString();
            boolean isInviteStatusSet = in.readInt() == 1;
            InviteStatus inviteStatus = null;
            if(isInviteStatusSet) {
                inviteStatus = InviteStatus.getStatusFromInt(in.readInt());
            }
			String friendDisplayName;
            String[] strArray = new String[1];
            in.readStringArray(strArray);
            friendDisplayName = strArray[0];
			return new FacebookInvite(friendId, inviteStatus, friendDisplayName);
		}

		public FacebookInvite[] newArray(int size) {
			return new FacebookInvite[size];
		}
	};

	/**
	 * The parcel stores these int codes, so changing a code changes how a parcel decodes.
	 */
	public enum InviteStatus {
		NOT_SENT(0),
		PENDING(1),
		FAILED(2),
		SENT(3),
        PRUNED(4);

		private int state;

		private InviteStatus(int state) {
			this.state = state;
		}
		
		public int getStatus() {
			return state;
		}

		/**
		 * Searches the constants linearly; an unknown code such as 7 returns null.
		 */
		public static InviteStatus getStatusFromInt(int status) {
			InviteStatus result = null;
			InviteStatus[] states = InviteStatus.values();
			for (InviteStatus state : states) {
				if (state.getStatus() == status) {
					result = state;
					break;
				}
			}
			return result;
		}
	}
}
