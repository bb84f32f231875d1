/*
 * Decodes a push JSON object into a type code and one typed payload, and GCMReceiver reads
 * getType() and then the getter for that type. Chat takes its payload from the
 * StringKeySet.message object and the other types from the StringKeySet.data object; every other
 * payload field stays null.
 */
package com.cyleto.starmon.android.app.gcm;

import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Message;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMWrapper {

    /**
     * Used when the JSON has no "type"; it matches no case, so every payload stays null.
     */
    public static final int TYPE_NONE = -1;

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NOTICE = 1000;
    public static final int TYPE_MONSTER_ACTION = 1001;
	public static final int TYPE_MONSTER_COLLECTION = 1002;
	public static final int TYPE_COMMUNITY = 1003;

    private int type;

    private Message message;
    private NoticeMessage noticeMessage;
    private MonsterActionMessage actionMessage;
    private NewCollectionMessage newCollectionMessage;
	private CommentMessage commentMessage;

    public GCMWrapper(JSONObject jsonObject) {

        type = jsonObject.optInt("type", TYPE_NONE);

		// Any exception while building a payload, such as a missing data object, is logged and
		// leaves that payload null instead of ending construction.
		try {
			switch (type) {
				case TYPE_MESSAGE: {
					{
						// The Message is created before parsing, so getMessage() returns an empty
						// Message rather than null when its object is missing.
						message = new Message();
						try {
							message.setJSONString(jsonObject.getJSONObject(StringKeySet.message).toString());
						} catch (JSONException e) {
							Logger.e(e);
						}
					}
				} break;
				case TYPE_NOTICE: {
					noticeMessage = NoticeMessage.getInstance(jsonObject.getJSONObject(StringKeySet.data));
				} break;
				case TYPE_MONSTER_ACTION: {
					// Action and collection data are turned back into a string for Jackson, and
					// those getInstance methods return null on failure.
					actionMessage = MonsterActionMessage.getInstance(jsonObject.getJSONObject(StringKeySet.data).toString());
				} break;
				case TYPE_MONSTER_COLLECTION: {
					newCollectionMessage = NewCollectionMessage.getInstance(jsonObject.getJSONObject(StringKeySet.data).toString());
				} break;
				case TYPE_COMMUNITY: {
					commentMessage = CommentMessage.getInstance(jsonObject.getJSONObject(StringKeySet.data));
				} break;
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

    public MonsterActionMessage getActionMessage() {
        return actionMessage;
    }

	public CommentMessage getCommentMessage() {
		return commentMessage;
	}

	public Message getMessage() {
        return message;
    }

	public NewCollectionMessage getNewCollectionMessage() {
		return newCollectionMessage;
	}

	public NoticeMessage getNoticeMessage() {
        return noticeMessage;
    }

    public int getType() {
        return type;
    }

    public void setActionMessage(MonsterActionMessage actionMessage) {
        this.actionMessage = actionMessage;
    }

	public void setCommentMessage(CommentMessage commentMessage) {
		this.commentMessage = commentMessage;
	}

	public void setMessage(Message message) {
        this.message = message;
    }

	public void setNewCollectionMessage(NewCollectionMessage newCollectionMessage) {
		this.newCollectionMessage = newCollectionMessage;
	}

	public void setNoticeMessage(NoticeMessage noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public void setType(int type) {
        this.type = type;
    }
}
