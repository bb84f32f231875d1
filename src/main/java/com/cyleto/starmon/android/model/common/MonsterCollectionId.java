package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Composite key of a user id and a monster id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonsterCollectionId implements Serializable {

	private String userId;
	private String monsterId;
	
	public MonsterCollectionId() {
	}
	
	public MonsterCollectionId(String userId, String monsterId) {
		this.userId = userId;
		this.monsterId = monsterId;
	}

	/**
	 * Both ids must be set before this is called. A null id on this object throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
        // Check for reference equality
        if (this == obj) return true;

        // Apparently it's not
        if (!(obj instanceof MonsterCollectionId)) return false;

        // Cast to right type
        final MonsterCollectionId member = (MonsterCollectionId) obj;

        // Check each field
        if (!monsterId.equals(member.monsterId)) return false;
        if (!userId.equals(member.userId)) return false;

        // All fields are equal - objects are also equal
        return true;
    }

	/**
	 * @return the monsterId
	 */
	public String getMonsterId() {
		return monsterId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Must stay consistent with equals. It dereferences both ids, so neither id may be null.
	 */
	@Override
	public int hashCode() {
        // Example: the user id's hash is multiplied by 31, then the monster id's hash is added.
        int result = userId.hashCode();

        // Include a hash for each field.
        result = 31 * result + (monsterId.hashCode());

        return result;
	}

	public void setMonsterId(String monsterId) {
		this.monsterId = monsterId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "MonsterCollectionId{userId='" + userId + "', monsterId='" + monsterId + "'}";
	}
}
