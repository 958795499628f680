package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * A rank board (pic, title, key) or, with the five-argument form, a ranked person.
 */
public class RankData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String pic = "";
    private String title = "";
    private String key = "";
    private String uid = "";
    private String username = "";
    private String avatar = "";
    private String all_score = "";
    private String all_faxings = "";

    public RankData(String pic, String title, String key) {
        this.pic = pic;
        this.title = title;
        this.key = key;
    }

    public RankData(String uid, String username, String avatar, String all_score, String all_faxings) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
        this.all_score = all_score;
        this.all_faxings = all_faxings;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAll_score() {
        return all_score;
    }

    public String getAll_faxings() {
        return all_faxings;
    }
}
