/*
 * Carries a monster action push for the action notification: which user monster it concerns, its
 * monster id and level, and the experience gained. The receiver gets it from getInstance, which
 * maps the data JSON onto the fields with Jackson. The long constructor builds the same message
 * locally, with a Korean display text chosen by action.
 */
package com.cyleto.starmon.android.app.gcm;

import com.cyleto.starmon.android.model.common.MonsterAction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

import net.garleza.android.lib.util.Logger;

public class MonsterActionMessage extends BaseGcmMessage implements Serializable {
	private static final String TAG = MonsterActionMessage.class.getSimpleName();

	private long userMonsterId;
	private String monsterId;
	private int level;

	private long increasedExp;

	public MonsterActionMessage() {
		super();
	}

	public MonsterActionMessage(long userMonsterId, String monsterId, int level, String monsterName, String userName, MonsterAction action, long increasedExp) {
		super();

		// A null monster name is replaced by a default name, so the formatted text never shows
		// "null".
		if (monsterName == null) {
			monsterName = "몬스터";
		}

		// Each action fills its sentence with the user name, the monster name and the exp gain. An
		// action with no case leaves text unchanged, and a null action throws NullPointerException
		// at the switch.
		switch (action) {
			case FEEDING: {
				text = String.format("%s님이 %s에게 먹이를 주었습니다. (경험치 %d 증가)", userName, monsterName, increasedExp);
			} break;
			case PLAYING: {
				text = String.format("%s님이 %s와 놀아주었습니다. (경험치 %d 증가)", userName, monsterName, increasedExp);
			} break;
			case POWDERING: {
				text = String.format("%s님이 %s에게 별가루를 주었습니다. (경험치 %d 증가)", userName, monsterName, increasedExp);
			} break;
		}

		this.userMonsterId = userMonsterId;
		this.monsterId = monsterId;
		this.level = level;
		this.increasedExp = increasedExp;
		this.type = GCMWrapper.TYPE_MONSTER_ACTION;
	}

	/**
	 * A new ObjectMapper on each call maps the JSON keys onto the setters. Any IOException,
	 * including a field Jackson cannot map under its defaults, is logged and null is returned.
	 */
	public static MonsterActionMessage getInstance(String jsonString) {

		MonsterActionMessage actionMessage = null;

		try {
			ObjectMapper mapper = new ObjectMapper();
			actionMessage = mapper.readValue(jsonString, MonsterActionMessage.class);
		} catch (IOException e) {
			Logger.wt(TAG, e);
		}

		return actionMessage;
	}

	public long getIncreasedExp() {
		return increasedExp;
	}

	public int getLevel() {
		return level;
	}

	public String getMonsterId() {
		return monsterId;
	}

	public long getUserMonsterId() {
		return userMonsterId;
	}

	public void setIncreasedExp(long increasedExp) {
		this.increasedExp = increasedExp;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMonsterId(String monsterId) {
		this.monsterId = monsterId;
	}

	public void setUserMonsterId(long userMonsterId) {
		this.userMonsterId = userMonsterId;
	}

	@Override
	public String toString() {
		return "MonsterActionMessage{" +
				"userMonsterId=" + userMonsterId +
				", monsterId='" + monsterId + '\'' +
				", level=" + level +
				", increasedExp=" + increasedExp +
				'}';
	}
}
