/*
 * Serializable record that callers fill in differently: eight constructors each set their own
 * subset of the string and list fields and leave the rest null, with flag starting at 0. No
 * constructor sets parise, integral, barberid or flag, so those change only through setters.
 * Several overloads take the same values in different positions, all typed String, so a call must
 * follow the exact order of the overload it picks; a value in the wrong slot still compiles and is
 * stored in the wrong field.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;
import java.util.List;

public class PengData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to 0 and changes only through setFlag.
     */
    private int flag = 0;
    private String uid;
    private String eid;
    private String username; // 用户名
    private String avatar; // 头像
    private String title;
    private String mTime; // 时间
    private String parise; // x点赞数
    private String small; // 小图
    private String yuantu; // 原图
    private String integralTotal; // 总积分
    /**
     * Set by each constructor that takes a List<IntegralData>, which stores the same reference the
     * caller passed.
     */
    private List<IntegralData> list; // x评论内容列表
    private String barber; // x发型师名字
    private String sex; // x发型师性别
    private String qq; // x发型师qq
    private String tell; // x发型师手机号码
    private String address; // x发型师地址
    /**
     * Written by both setPlatform and setPlatfrom, which do the same thing, and by the five
     * longest constructors; read through getPlatform.
     */
    private String platform; // x分类ID platfrom
    /**
     * Only the 17-argument constructor sets it; otherwise it stays null until setTotal is called.
     */
    private String total;//发型师集合的点赞总数
    /**
     * Set only by the seven-argument constructor or setListid.
     */
    private String listid;//listid

    /**
     * Reads wsmall, which is declared further down; Java lets methods use fields declared anywhere
     * in the class body.
     */
    public String getWsmall() {
        return wsmall;
    }

    public void setWsmall(String wsmall) {
        this.wsmall = wsmall;
    }

    public String getWyuantu() {
        return wyuantu;
    }

    public void setWyuantu(String wyuantu) {
        this.wyuantu = wyuantu;
    }

    /**
     * wsmall and wyuantu are set only by the 14-argument constructor or their setters.
     */
    private String wsmall; // 小图
    private String wyuantu; // 原图

    public String getBarberid() {
        return barberid;
    }

    public void setBarberid(String barberid) {
        this.barberid = barberid;
    }

    /**
     * No constructor sets it, so it stays null until setBarberid is called.
     */
    private String barberid;//发型师ID

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBarber() {
        return barber;
    }

    public void setBarber(String barber) {
        this.barber = barber;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    /**
     * Set only through setIntegral; no constructor assigns it.
     */
    private String integral; // 积分
    /**
     * Filled by the five- and seven-argument constructors, which also set uid, username, mTime and
     * avatar but none of the image fields.
     */
    private String comment;// 评论

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getList2() {
        return list2;
    }

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }

    public void setList2(List<String> list2) {
        this.list2 = list2;
    }

    /**
     * Set only by the 14-argument constructor or setList2, which keep the caller's reference.
     */
    private List<String> list2;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getYuantu() {
        return yuantu;
    }

    public void setYuantu(String yuantu) {
        this.yuantu = yuantu;
    }

    /**
     * Five strings in the order comment, uid, username, mTime, avatar; eid and listid stay null,
     * which is what separates it from the seven-argument form.
     */
    public PengData(String comment, String uid, String username, String mTime, String avatar) {
        super();
        this.comment = comment;
        this.uid = uid;
        this.username = username;
        this.mTime = mTime;
        this.avatar = avatar;
    }

    /**
     * Six strings in the order eid, title, mTime, small, yuantu, integralTotal; uid, username,
     * avatar and both lists stay null.
     */
    public PengData(String eid, String title, String mTime, String small, String yuantu,
                    String integralTotal) {
        super();
        this.eid = eid;
        this.title = title;
        this.mTime = mTime;
        this.small = small;
        this.yuantu = yuantu;
        this.integralTotal = integralTotal;
    }

    /**
     * Same leading order as the five-argument form with eid inserted third and listid added last:
     * arguments c, u, e, n, t, a, l put e into eid and l into listid.
     */
    public PengData(String comment, String uid, String eid, String username, String mTime,
                    String avatar, String listid) {
        super();
        this.comment = comment;
        this.uid = uid;
        this.eid = eid;
        this.username = username;
        this.mTime = mTime;
        this.avatar = avatar;
        this.listid = listid;
    }


    /**
     * Order is uid, eid, username, avatar, title, mTime, small, yuantu, barber, sex, qq, tell,
     * adress, platform, integralTotal, total, list; the adress parameter is stored in address, and
     * total is set here and nowhere else among the constructors.
     */
    public PengData(String uid, String eid, String username, String avatar, String title,
                    String mTime, String small, String yuantu, String barber, String sex, String qq,
                    String tell, String adress, String platform, String integralTotal, String total,
                    List<IntegralData> list) {
        super();
        this.uid = uid;
        this.eid = eid;
        this.username = username;
        this.avatar = avatar;
        this.title = title;
        this.mTime = mTime;
        this.small = small;
        this.yuantu = yuantu;
        this.barber = barber;
        this.sex = sex;
        this.qq = qq;
        this.tell = tell;
        this.address = adress;
        this.platform = platform;
        this.integralTotal = integralTotal;
        this.total = total;
        this.list = list;
    }

    /**
     * Sets the same fields as the 17-argument form except total, but in another order: title and
     * mTime come right after eid, and username and avatar follow integralTotal, so an argument
     * list written for one of the two cannot be reused for the other.
     */
    public PengData(String uid, String eid, String title, String mTime, String small,
                    String yuantu, String integralTotal, String username, String avatar,
                    String barber, String sex, String qq, String tell, String adress,
                    String platform, List<IntegralData> list) {
        super();
        this.uid = uid;
        this.eid = eid;
        this.title = title;
        this.mTime = mTime;
        this.small = small;
        this.yuantu = yuantu;
        this.integralTotal = integralTotal;
        this.username = username;
        this.avatar = avatar;
        this.barber = barber;
        this.sex = sex;
        this.qq = qq;
        this.tell = tell;
        this.address = adress;
        this.platform = platform;
        this.list = list;
    }

    /**
     * The only constructor that sets wsmall, wyuantu and list2; its integralTotal comes right
     * after mTime, ahead of small and yuantu, unlike the 11-argument form.
     */
    public PengData(String uid, String eid, String username, String avatar, String title,
                    String mTime, String integralTotal, String small, String yuantu, String wsmall,
                    String wyuantu, String platform, List<IntegralData> list, List<String> list2) {
        super();
        this.uid = uid;
        this.eid = eid;
        this.username = username;
        this.avatar = avatar;
        this.title = title;
        this.mTime = mTime;
        this.integralTotal = integralTotal;
        this.small = small;
        this.yuantu = yuantu;
        this.wsmall = wsmall;
        this.wyuantu = wyuantu;
        this.platform = platform;
        this.list = list;
        this.list2 = list2;
    }

    /**
     * Order uid, eid, username, avatar, title, mTime, small, yuantu, platform, integralTotal,
     * list; barber, sex, qq, tell and address stay null.
     */
    public PengData(String uid, String eid, String username, String avatar, String title,
                    String mTime, String small, String yuantu, String platform,
                    String integralTotal, List<IntegralData> list) {
        super();
        this.uid = uid;
        this.eid = eid;
        this.username = username;
        this.avatar = avatar;
        this.title = title;
        this.mTime = mTime;
        this.small = small;
        this.yuantu = yuantu;
        this.integralTotal = integralTotal;
        this.platform = platform;
        this.list = list;
    }

    /**
     * Same as the 11-argument form with eid removed, so eid stays null; an eid passed as the first
     * of ten values would be stored in uid instead.
     */
    public PengData(String uid, String username, String avatar, String title, String mTime,
                    String small, String yuantu, String platform, String integralTotal,
                    List<IntegralData> list) {
        super();
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
        this.title = title;
        this.mTime = mTime;
        this.small = small;
        this.yuantu = yuantu;
        this.platform = platform;
        this.integralTotal = integralTotal;
        this.list = list;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Writes platform exactly as setPlatform does.
     */
    public void setPlatfrom(String platform) {
        this.platform = platform;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getParise() {
        return parise;
    }

    public void setParise(String parise) {
        this.parise = parise;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getIntegralTotal() {
        return integralTotal;
    }

    public void setIntegralTotal(String integralTotal) {
        this.integralTotal = integralTotal;
    }

    public List<IntegralData> getList() {
        return list;
    }

    public void setList(List<IntegralData> list) {
        this.list = list;
    }

}
