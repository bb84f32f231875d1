/*
 * Holds the data for registering a user (auth type, name, email, profile image URL, country and
 * registration id) on top of whatever BaseCommand holds. One constructor fills these six fields
 * and leaves the base part to BaseCommand's no-argument constructor. The other passes userId,
 * accessToken and udid up to BaseCommand and leaves all six fields null until the setters fill
 * them.
 */
package com.cyleto.starmon.android.model.command;

import com.cyleto.starmon.android.model.common.AuthType;

public class UserRegisterCommand extends BaseCommand {
	private String name;
	private String email;
	private AuthType authType;
	private String profileImgUrl;
	private String country;
	private String registrationId;

	/**
	 * There is no explicit super call here, so the BaseCommand part starts as BaseCommand's
	 * no-argument constructor leaves it.
	 */
	public UserRegisterCommand(AuthType authType, String name, String email, String profileImgUrl, String country, String registrationId) {
		this.authType = authType;
		this.name = name;
		this.email = email;
		this.profileImgUrl = profileImgUrl;
		this.country = country;
		this.registrationId = registrationId;
	}

	/**
	 * Only the BaseCommand part is set here, so getters such as getAuthType return null until the
	 * matching setter is called.
	 */
	public UserRegisterCommand(String userId, String accessToken, String udid) {
		super(userId, accessToken, udid);
	}

	public AuthType getAuthType() {
		return authType;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		// Only this class's six fields are printed; nothing from BaseCommand appears.
		return "UserRegisterCommand{name='" + name + "', email='" + email + "', authType=" + authType + ", profileImgUrl='"
				+ profileImgUrl
                + "', country='"
                + country +
                "', registrationId='"  + registrationId + '\'' +
                '}';
	}

}
