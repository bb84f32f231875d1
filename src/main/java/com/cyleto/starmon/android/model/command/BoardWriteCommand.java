/*
 * Request to create a board entry with country, category, subject, content and a monster id, on
 * top of BaseCommand's credentials. The argument-taking constructors differ only in the source of
 * credentials and language. They come from the stored user, from the caller plus the app locale,
 * or from the caller alone.
 */
package com.cyleto.starmon.android.model.command;

public class BoardWriteCommand extends BaseCommand {

    private int country;

    private int category;

    private String subject;

    private String content;

    /**
     * Stays 0 unless a constructor argument or the setter changes it. The explicit initializer
     * matches the default value for long.
     */
    private long userMonsterId = 0;

    /**
     * Runs BaseCommand(), which reads the stored user, and every entry field keeps its default of
     * 0 or null.
     */
    public BoardWriteCommand() {
    }

    /**
     * Credentials come from the stored user through the implicit BaseCommand() call.
     */
    public BoardWriteCommand(int country, int category, String subject, String content, long userMonsterId) {
        this.country = country;
        this.category = category;
        this.subject = subject;
        this.content = content;
        this.userMonsterId = userMonsterId;
    }

    /**
     * Language is taken from the application locale by the three-argument BaseCommand constructor.
     */
    public BoardWriteCommand(String userId, String accessToken, String udid, int country, int category, String subject, String content, long userMonsterId) {
        super(userId, accessToken, udid);
        this.country = country;
        this.category = category;
        this.subject = subject;
        this.content = content;
        this.userMonsterId = userMonsterId;
    }

    /**
     * Every credential, language included, comes from the caller, and nothing is read from
     * preferences or the application.
     */
    public BoardWriteCommand(String userId, String accessToken, String udid, String language, int country, int category, String subject, String content, long userMonsterId) {
        super(userId, accessToken, udid, language);
        this.country = country;
        this.category = category;
        this.subject = subject;
        this.content = content;
        this.userMonsterId = userMonsterId;
    }


    public int getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public int getCountry() {
        return country;
    }

    public String getSubject() {
        return subject;
    }

    public long getUserMonsterId() {
        return userMonsterId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUserMonsterId(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    @Override
    public String toString() {
        // Lists only the entry fields, not the inherited credentials.
        return "BoardWriteCommand{" +
                "country=" + country +
                ", category=" + category +
                ", subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", userMonsterId=" + userMonsterId +
                '}';
    }

}
