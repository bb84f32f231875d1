/*
 * Holds a new-collection push (the user monster, its monster id and the collected rank), read from
 * the data JSON by Jackson for the collection notification.
 */
package com.cyleto.starmon.android.app.gcm;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

import net.garleza.android.lib.util.Logger;

public class NewCollectionMessage extends BaseGcmMessage implements Serializable {
	private static final String TAG = NewCollectionMessage.class.getSimpleName();

	private long userMonsterId;
	private String monsterId;

	private int collectedRank;

	// Default constructor
	public NewCollectionMessage() {
		super();
	}

	/**
	 * Jackson builds the object through the no-argument constructor and setters. A parse or
	 * mapping failure is logged and gives null; otherwise getMonsterId() and getUserMonsterId()
	 * feed the receiver's icon lookup and notification id.
	 */
	public static NewCollectionMessage getInstance(String jsonString) {
		NewCollectionMessage collectionMessage = null;

		try {
			ObjectMapper mapper = new ObjectMapper();
			collectionMessage = mapper.readValue(jsonString, NewCollectionMessage.class);
		} catch (IOException e) {
			Logger.wt(TAG, e);
		}

		return collectionMessage;
	}

	public int getCollectedRank() {
		return collectedRank;
	}

	public String getMonsterId() {
		return monsterId;
	}

	public long getUserMonsterId() {
		return userMonsterId;
	}

	public void setCollectedRank(int collectedRank) {
		this.collectedRank = collectedRank;
	}

	public void setMonsterId(String monsterId) {
		this.monsterId = monsterId;
	}

	public void setUserMonsterId(long userMonsterId) {
		this.userMonsterId = userMonsterId;
	}

	@Override
	public String toString() {
		return "NewCollectionMessage{" +
				"userMonsterId=" + userMonsterId +
				", monsterId='" + monsterId + '\'' +
				", collectedRank=" + collectedRank +
				'}';
	}
}
