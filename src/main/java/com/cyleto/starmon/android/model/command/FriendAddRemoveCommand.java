/*
 * Carries a friend's id, name and profile image URL together with BaseCommand's credentials. Both
 * constructors rely on the implicit BaseCommand() call. Credentials therefore come from the user
 * stored in preferences unless setters replace them afterwards.
 */
package com.cyleto.starmon.android.model.command;

public class FriendAddRemoveCommand extends BaseCommand {

    private String friendId;

    private String name;

    private String profileImgUrl;

    /**
     * All three friend fields stay null until they are set.
     */
    public FriendAddRemoveCommand() {
    }

    public FriendAddRemoveCommand(String friendId, String name, String profileImgUrl) {
        this.friendId = friendId;
        this.name = name;
        this.profileImgUrl = profileImgUrl;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    @Override
    public String toString() {
        return "FriendAddRemoveCommand{" +
                "friendId='" + friendId + '\'' +
                ", name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                '}';
    }
}
