/*
 * Carries a community comment push: the board sequence number, plus the text, force and type
 * fields it sets on its base. GCMWrapper builds it from JSON, and it travels as a Serializable
 * extra to the board screen opened from the notification.
 */
package com.cyleto.starmon.android.app.gcm;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentMessage extends BaseGcmMessage implements Serializable {

	private long boardSeq;
	
	public CommentMessage() {
		super();
	}

	public CommentMessage(long boardSeq, String text) {
		super();
		this.boardSeq = boardSeq;
		this.text = text;
		this.type = GCMWrapper.TYPE_COMMUNITY;
	}
	
	/**
	 * The optX lookups never throw: a missing boardSeq becomes 0, a missing text becomes empty and
	 * a missing force becomes false.
	 */
	public static CommentMessage getInstance(JSONObject jsonObject) {
		CommentMessage commentMessage = new CommentMessage();
		commentMessage.setBoardSeq(jsonObject.optLong("boardSeq"));
		commentMessage.text = jsonObject.optString("text");
		commentMessage.force = jsonObject.optBoolean("force");
		commentMessage.type = GCMWrapper.TYPE_COMMUNITY;
		return commentMessage;
	}
	
	public long getBoardSeq() {
		return boardSeq;
	}

	public void setBoardSeq(long boardSeq) {
		this.boardSeq = boardSeq;
	}

	@Override
	public String toString() {
		return "CommentMessage{" +
				"boardSeq=" + boardSeq +
				'}';
	}
}
