/*
 * Base bean for push payloads that holds the fields every kind of message shares; the no-argument
 * constructor lets a mapper create it before the setters fill it.
 */
package com.cyleto.starmon.android.app.gcm;

import java.io.Serializable;

/**
 * Common part of the push payloads: the GCMWrapper type, the notification text, and force, which
 * shows the notification even when the user has turned push messages off. Jackson reads and
 * writes it through the getters and setters.
 */
public class BaseGcmMessage implements Serializable {

	/**
	 * Each field keeps its Java default, 0, null or false, when the payload leaves it out.
	 */
	protected int type;
	protected String text;
	protected boolean force;

	public BaseGcmMessage() {
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}
}
