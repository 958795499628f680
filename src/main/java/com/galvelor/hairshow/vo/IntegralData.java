package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * A rating of a post (uid, avatar, integral) or, with the seven-argument form, a message
 * (who did what to which post, and when).
 */
public class IntegralData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String uid = "";
    private String name = "";
    private String eid = "";
    private String avatar = "";
    private String integral = "";
    private String action = ""; // integral, discuss or repley
    private String time = "";

    public IntegralData(String uid, String avatar, String integral) {
        this.uid = uid;
        this.avatar = avatar;
        this.integral = integral;
    }

    public IntegralData(String uid, String name, String eid, String avatar, String integral, String action, String time) {
        this(uid, avatar, integral);
        this.name = name;
        this.eid = eid;
        this.action = action;
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getEid() {
        return eid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntegral() {
        return integral;
    }

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }
}
