/*
 * Request body with three strings; the all-fields constructor builds it in one step, while the
 * empty constructor and setters serve bean-style mapping.
 */
package com.cyleto.starmon.android.model.command;

/**
 * Request body with the user's name, profile image and message.
 */
public class UserUpdateCommand extends BaseCommand {

    private String name;
    private String profileImgUrl;
    private String message;

    public UserUpdateCommand() {
    }

    /**
     * Arguments go in the order name, image URL, message; all are strings, so swapping two still
     * compiles.
     */
    public UserUpdateCommand(String name, String profileImgUrl, String message) {
        this.name = name;
        this.profileImgUrl = profileImgUrl;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    @Override
    public String toString() {
        // Each field is printed in quotes, so a null field shows as null, just like the text null.
        return "UserUpdateCommand{" +
                "name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
