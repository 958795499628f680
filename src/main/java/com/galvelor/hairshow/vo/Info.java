package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * A user's profile (from the server, or the signed-in one that UtilTool stores), or the
 * device's info (channel, version name, oid, location) that UtilTool.getInfo fills.
 */
public class Info implements Serializable {

    private static final long serialVersionUID = 1L;
    private String address = "";
    private String avatar = "";
    private String username = "";
    private String gender = "0"; // 0 女, 1 男
    private String tell = "";
    private String qq = "";
    private String barber = "0"; // 0 not a barber
    private String barberid = "";
    private String platform = "";
    private String total = "";
    private String uid = "";
    private String provinces = "";
    private String city = "";
    private String county = "";
    private String channel = "";
    private String oid = "";
    private String versonname = "";

    public Info() {
        super();
    }

    public Info(String address, String avatar, String username, String gender, String tell, String qq, String barber, String barberid, String platform, String total) {
        this.address = address;
        this.avatar = avatar;
        this.username = username;
        this.gender = gender;
        this.tell = tell;
        this.qq = qq;
        this.barber = barber;
        this.barberid = barberid;
        this.platform = platform;
        this.total = total;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getBarber() {
        return barber;
    }

    public void setBarber(String barber) {
        this.barber = barber;
    }

    public String getTotal() {
        return total;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVersonname() {
        return versonname;
    }

    public void setVersonname(String versonname) {
        this.versonname = versonname;
    }
}
