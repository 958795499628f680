/*
 * Serializable record holding string ids, titles and image values along with int height, id and
 * is_data and day, mondy and week strings. Four String fields start as empty strings, so their
 * getters return "" rather than null when never set, while mtime, day, mondy and week start null
 * and the ints start at 0. Constructors set eid, title and xiaotu, optionally with an id or an
 * mtime; everything else is set only through setters.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * Description : 热门理发
 */
public class SeeHairInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starting at "" lets callers use string methods on it without a null check, unless a null is
     * later passed in through a constructor or setter.
     */
    private String  eid              = "";  // 头像ID
    private String  title            = "";  // 理发标题
    private String  xiaotu           = "";  // 理发小图
    private String  yuantu           = "";  // 理发原图
    private int     height;                 // 图片原高度
    private int id;
    private String mtime;
    private int is_data;
    private String day;
    private String mondy;
    private String week;

    /**
     * Declared explicitly because defining any other constructor stops Java from generating a
     * no-argument one; without it new SeeHairInfo() would not compile.
     */
    public SeeHairInfo() {
    }

    public SeeHairInfo(String eid, String title, String xiaotu) {
        super();
        this.eid = eid;
        this.title = title;
        this.xiaotu = xiaotu;
    }

    /**
     * The int fourth parameter separates this overload from the String one: SeeHairInfo(e, t, x,
     * 5) sets id to 5 and leaves mtime null, while SeeHairInfo(e, t, x, null) can only match the
     * String form, since an int cannot be null.
     */
    public SeeHairInfo(String eid, String title, String xiaotu, int id) {
        super();
        this.eid = eid;
        this.title = title;
        this.xiaotu = xiaotu;
        this.id = id;
    }
    public SeeHairInfo(String eid, String title, String xiaotu, String mtime) {
        super();
        this.eid = eid;
        this.title = title;
        this.xiaotu = xiaotu;
        this.mtime = mtime;
    }

    public String getYuantu() {
        return yuantu;
    }

    public void setYuantu(String yuantu) {
        this.yuantu = yuantu;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getXiaotu() {
        return xiaotu;
    }

    public void setXiaotu(String xiaotu) {
        this.xiaotu = xiaotu;
    }

    public int getIs_data() {
        return is_data;
    }

    public void setIs_data(int is_data) {
        this.is_data = is_data;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMondy() {
        return mondy;
    }

    public void setMondy(String mondy) {
        this.mondy = mondy;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
