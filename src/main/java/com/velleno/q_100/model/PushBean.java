package com.velleno.q_100.model;

/**
 * One stored alarm push (a row of the push table).
 */
public class PushBean {

    /** row id */
    public String DBID;
    public String did;
    public String channel;
    public String channelName;
    public String event;
    /** "1" unread, "0" read */
    public String readed;
    /** yyyy-MM-dd HH:mm:ss */
    public String time;
    /** picture file name */
    public String url;
}
