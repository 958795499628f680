/*
 * Serializable container combining an Info value, a list of PengData, a list of strings and a map
 * from string keys to PengData lists. The populated constructors take the combinations (listpd,
 * info), (info, map, liststr) and (map, liststr); each field a constructor does not take stays
 * null, as do all four after the no-argument constructor, so readers must expect nulls.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalData implements Serializable {

    private static final long serialVersionUID = 1L;
    private Info info;
    private List<PengData> listpd;
    private List<String> liststr;
    private Map<String, List<PengData>> map;

    public Map<String, List<PengData>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<PengData>> map) {
        this.map = map;
    }

    public List<String> getListstr() {
        return liststr;
    }

    public void setListstr(List<String> liststr) {
        this.liststr = liststr;
    }

    public List<PengData> getListpd() {
        return listpd;
    }

    public void setListpd(List<PengData> listpd) {
        this.listpd = listpd;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public PersonalData(List<PengData> listpd, Info info) {
        super();
        this.listpd = listpd;
        this.info = info;
    }

    public PersonalData() {
        super();
    }

    /**
     * Leaves listpd null; the map is kept as the caller's instance, inner lists included, so later
     * edits to it show through getMap.
     */
    public PersonalData(Info info, Map<String, List<PengData>> map, List<String> liststr) {
        super();
        this.info = info;
        this.map = map;
        this.liststr = liststr;
    }

    public PersonalData(Map<String, List<PengData>> map, List<String> liststr) {
        super();
        this.map = map;
        this.liststr = liststr;
    }
}
