/*
 * Holds one comment on a board post: the author's sequence number, name, profile image, text and
 * writing time, mapped to and from JSON by Jackson. It is not Serializable, because Board holds
 * comments only as JSON text.
 */
package com.cyleto.starmon.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Extra properties in stored comment JSON are ignored, so comment arrays that carry additional
 * keys still parse inside Board.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    private long userSeq;
    private String name;
    private String profileImgUrl;
    private String content;
    private Date written_date;

    public Comment() {
    }

    /**
     * Sets written_date to the current time; the no-argument constructor leaves it null for JSON
     * mapping to fill.
     */
    public Comment(long userSeq, String name, String profileImgUrl, String content) {
        this.userSeq = userSeq;
        this.name = name;
        this.profileImgUrl = profileImgUrl;
        this.content = content;
        this.written_date = new Date();
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public Date getWritten_date() {
        return written_date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setUserSeq(long userSeq) {
        this.userSeq = userSeq;
    }

    public void setWritten_date(Date written_date) {
        this.written_date = written_date;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "userSeq=" + userSeq +
                ", name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", content='" + content + '\'' +
                ", written_date=" + written_date +
                '}';
    }
}
