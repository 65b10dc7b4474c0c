/*
 * Key, value and flag for one download entry. MessageDao.saveDownload writes seqno to
 * iMessageSendSeqno, type to serverContext, value to updateAppDownloadDate and flag to
 * updateAppDownloadDate_type. The defaults "0", "imp", "" and "N" apply to any field left unset.
 */
package com.wellevel.mpost.alime.db;

public class DownloadRecord {

    private String seqno = "0";
    private String type = "imp";
    private String value = "";
    private String flag = "N";

    public String getSeqno() {
        return seqno;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    /**
     * Assigns all four fields in one call through the single setters, in the same order as the
     * parameters.
     */
    public void set(String seqno, String type, String value, String flag) {
        this.setSeqno(seqno);
        this.setType(type);
        this.setValue(value);
        this.setFlag(flag);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }


}
