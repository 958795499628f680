/*
 * Holds one advertisement's image, link, name and optional package name, plus an int that starts
 * at -1; values go in through either constructor or the setters and come out unchanged through the
 * getters, with no checks on any of them.
 */
package com.galvelor.hairshow.vo;

/**
 * @Description: 广告Bean
 * @ClassName: ADBean
 */
public class ADBean {
    private String adImage = null;
    private String adLink = null;
    private String adName = null;
    private String packagename = null;
    /**
     * Starts at -1 and no constructor sets it, so it keeps -1 until setCatHas is called.
     */
    private int catHas = -1;

    /**
     * Leaves packagename null, so getPackagename returns null for ads built this way until
     * setPackagename is called.
     */
    public ADBean(String adImage, String adLink, String adName) {
        this.adImage = adImage;
        this.adLink = adLink;
        this.adName = adName;
    }

    public ADBean(String adImage, String adLink, String adName, String packagename) {
        this.adImage = adImage;
        this.adLink = adLink;
        this.adName = adName;
        this.packagename = packagename;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public int getCatHas() {
        return catHas;
    }

    public void setCatHas(int catHas) {
        this.catHas = catHas;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
