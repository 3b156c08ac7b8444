/*
 * Plain holder for one file record. Every field starts non-null, with "0" for the id and empty
 * text for the rest, and changes only through its setter. A record filled from a partial reply
 * therefore still prints all four fields in toString.
 */
package com.weltarix.p2p.entity;

/**
 * One file record on the device, as listed by a file_query reply. The id is the device's record
 * number as text; a file known only by its local name has id "0", so sorting by id still works.
 */
public class FileInfo {

    protected String id = "0";
    protected String fileName = "";
    protected String time = "";
    protected String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * video_normal or video_alarm, the type names of P2pCommandSender.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FileInfo [id=" + id + ", fileName=" + fileName + ", time=" + time + ", type=" + type + "]";
    }
}
