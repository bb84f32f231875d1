/*
 * Request to add a comment to the board entry identified by boardSeq, on top of the credentials
 * from BaseCommand. The constructor used decides where the credentials come from: the stored user,
 * the caller plus the app locale, or the caller alone.
 */
package com.cyleto.starmon.android.model.command;

public class BoardCommentWriteCommand extends BaseCommand {

    private long boardSeq;

    private String content;

    /**
     * Calls BaseCommand() implicitly, so credentials come from the stored user while boardSeq
     * stays 0 and content stays null.
     */
    public BoardCommentWriteCommand() {
    }

    /**
     * Also relies on the implicit BaseCommand() call for credentials.
     */
    public BoardCommentWriteCommand(long boardSeq, String content) {
        this.boardSeq = boardSeq;
        this.content = content;
    }

    public BoardCommentWriteCommand(String userId, String accessToken, String udid, long boardSeq, String content) {
        super(userId, accessToken, udid);
        this.boardSeq = boardSeq;
        this.content = content;
    }

    public BoardCommentWriteCommand(String userId, String accessToken, String udid, String language, long boardSeq, String content) {
        super(userId, accessToken, udid, language);
        this.boardSeq = boardSeq;
        this.content = content;
    }

    public long getBoardSeq() {
        return boardSeq;
    }

    public String getContent() {
        return content;
    }

    public void setBoardSeq(long boardSeq) {
        this.boardSeq = boardSeq;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "BoardCommentWriteCommand{" +
                "boardSeq=" + boardSeq +
                ", content='" + content + '\'' +
                '}';
    }

}
