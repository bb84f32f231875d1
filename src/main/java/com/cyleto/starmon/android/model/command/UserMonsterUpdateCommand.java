package com.cyleto.starmon.android.model.command;

/**
 * Request body for changing one user monster's name and message. The id is a boxed Long, so it
 * stays null when the no-argument constructor is used and no setter is called.
 */
public class UserMonsterUpdateCommand extends BaseCommand {

	private String monsterName;
	private String monsterMessage;
	private Long userMonsterId;
	
	public UserMonsterUpdateCommand() {
	}
	
	/**
	 * Argument order is name, message, id. Two String parameters sit side by side, so swapping
	 * them still compiles.
	 */
	public UserMonsterUpdateCommand(String monsterName, String monsterMessage, Long userMonsterId) {
		this.monsterName = monsterName;
		this.monsterMessage = monsterMessage;
		this.userMonsterId = userMonsterId;
	}

	/**
	 * @return the monsterMessage
	 */
	public String getMonsterMessage() {
		return monsterMessage;
	}

	/**
	 * @return the monsterName
	 */
	public String getMonsterName() {
		return monsterName;
	}

	/**
	 * @return the userMonsterId
	 */
	public Long getUserMonsterId() {
		return userMonsterId;
	}

	/**
	 * @param monsterMessage
	 *            the monsterMessage to set
	 */
	public void setMonsterMessage(String monsterMessage) {
		this.monsterMessage = monsterMessage;
	}

	/**
	 * @param monsterName
	 *            the monsterName to set
	 */
	public void setMonsterName(String monsterName) {
		this.monsterName = monsterName;
	}

	/**
	 * @param userMonsterId
	 *            the userMonsterId to set
	 */
	public void setUserMonsterId(Long userMonsterId) {
		this.userMonsterId = userMonsterId;
	}

	@Override
	public String toString() {
		// Prints every field, and nulls appear as the text null.
		return "UserMonsterUpdateCommand{" +
				"monsterName='" + monsterName + '\'' +
				", monsterMessage='" + monsterMessage + '\'' +
				", userMonsterId=" + userMonsterId +
				'}';
	}
}
