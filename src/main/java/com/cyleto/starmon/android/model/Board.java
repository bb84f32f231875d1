/*
 * Models a board post with its author, subject, content, an attached monster snapshot and the
 * post's comments. Comments are kept only as a JSON array string in vComments. addComment and
 * getComments parse that string with Jackson through getvComments, which supplies "[]" when
 * nothing is stored, and addComment writes the list back and resyncs commentCount. registrationIds
 * keeps a comma-joined list that addRegistrationId extends without repeats. The full constructor
 * starts a new post with zero comments and the current time.
 */
package com.cyleto.starmon.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Board implements Serializable {

    private long boardSeq;
    private int country;
    private int category;

    private long userSeq;
    private String name;
    private String profileImgUrl;

    private String subject;
    private String content;

    /**
     * JSON array text of Comment objects, read and written only as a whole string, so Board's
     * Serializable form does not need a Serializable Comment.
     */
    private String vComments;
    /**
     * After each successful addComment this equals the parsed list size; setCommentCount can set
     * it to any value.
     */
    private int commentCount;
    /**
     * Comma-separated ids, for example "a,b"; null until the first id is added.
     */
    private String registrationIds;

    private String monsterId;
    private String monsterName;
    private String monsterMessage;
    private Integer monsterLevel;

    /**
     * Set to the current time only by the full constructor; otherwise filled by mapping or
     * setWritten_date.
     */
    private Date written_date;

    public Board() {
    }

    public Board(int country, int category, long userSeq, String name, String profileImgUrl, String subject, String content, String registrationIds) {
        this.country = country;
        this.category = category;
        this.userSeq = userSeq;
        this.name = name;
        this.profileImgUrl = profileImgUrl;
        this.subject = subject;
        this.content = content;
        this.commentCount = 0;
        this.registrationIds = registrationIds;
        this.written_date = new Date();
    }

    /**
     * Parses the current array, appends comment and stores the re-serialized array, so "[]"
     * becomes a one-element array and commentCount becomes 1. Any parse or write failure is
     * printed and leaves both vComments and commentCount unchanged.
     */
    public void addComment(Comment comment) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<Comment> comments = mapper.readValue(getvComments(), new TypeReference<List<Comment>>() {
            });
            comments.add(comment);
            setvComments(mapper.writeValueAsString(comments));
            this.commentCount = comments.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends with a comma only when the id is not already found in the joined text: starting from
     * null, "a" gives "a", then "b" gives "a,b", and "a" again leaves it as it is.
     */
    public void addRegistrationId(String registrationId) {
        if (registrationIds == null || !registrationIds.contains(registrationId)) {
            registrationIds = registrationIds == null ? registrationId : registrationIds + "," + registrationId;
        }
    }

    public long getBoardSeq() {
        return boardSeq;
    }

    public int getCategory() {
        return category;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Parses a new list on each call, so changes to the returned list do not reach vComments;
     * returns null if parsing fails.
     */
    public List<Comment> getComments() {
        List<Comment> comments = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            comments = mapper.readValue(getvComments(), new TypeReference<List<Comment>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }

    public String getContent() {
        return content;
    }

    public int getCountry() {
        return country;
    }

    public String getMonsterId() {
        return monsterId;
    }

    public Integer getMonsterLevel() {
        return monsterLevel;
    }

    public String getMonsterMessage() {
        return monsterMessage;
    }

    public String getMonsterName() {
        return monsterName;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getRegistrationIds() {
        return registrationIds;
    }

    public String getSubject() {
        return subject;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public Date getWritten_date() {
        return written_date;
    }

    /**
     * Substitutes "[]" for a null field so that parsers see an empty array; the field itself stays
     * null until it is set.
     */
    public String getvComments() {
        return vComments == null ? "[]" : vComments;
    }

    public void setBoardSeq(long boardSeq) {
        this.boardSeq = boardSeq;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setMonsterId(String monsterId) {
        this.monsterId = monsterId;
    }

    public void setMonsterLevel(Integer monsterLevel) {
        this.monsterLevel = monsterLevel;
    }

    public void setMonsterMessage(String monsterMessage) {
        this.monsterMessage = monsterMessage;
    }

    public void setMonsterName(String monsterName) {
        this.monsterName = monsterName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRegistrationIds(String registrationIds) {
        this.registrationIds = registrationIds;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Copies the monster's id, name, message and level into this post's own fields at call time,
     * so later reassignments on userMonster are not seen here; userMonster must not be null.
     */
    public void setUserMonster(UserMonster userMonster) {
        this.monsterId = userMonster.getMonsterId();
        this.monsterName = userMonster.getMonsterName();
        this.monsterMessage = userMonster.getMonsterMessage();
        this.monsterLevel = userMonster.getLevel();
    }

    public void setUserSeq(long userSeq) {
        this.userSeq = userSeq;
    }

    public void setWritten_date(Date written_date) {
        this.written_date = written_date;
    }

    public void setvComments(String vComments) {
        this.vComments = vComments;
    }

    @Override
    public String toString() {
        return "Board{" +
                "boardSeq=" + boardSeq +
                ", country=" + country +
                ", category=" + category +
                ", userSeq=" + userSeq +
                ", name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", vComments='" + vComments + '\'' +
                ", commentCount=" + commentCount +
                ", registrationIds='" + registrationIds + '\'' +
                ", monsterId='" + monsterId + '\'' +
                ", monsterName='" + monsterName + '\'' +
                ", monsterMessage='" + monsterMessage + '\'' +
                ", monsterLevel=" + monsterLevel +
                ", written_date=" + written_date +
                '}';
    }
}
