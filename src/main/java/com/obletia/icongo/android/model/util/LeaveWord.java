/*
 * Holds one user message with its time, title, body, reply and integer status, all set in the
 * constructor and read through getters.
 */
package com.obletia.icongo.android.model.util;

public class LeaveWord{
	/**
	 * Read through getIndex rather than a getter named after the field.
	 */
	private String srid;
	private String time;
	private String title;
	private String details;
	private String reply;
	private int status;
    
    /**
     * Each field is set only here, because the class has no setters.
     */
    public LeaveWord(String sid,String time, String title, String details, String reply, int status ) {
    	srid = sid;
    	this.time = time;    	
    	this.title = title;
    	this.details = details;    	
    	this.reply = reply;
    	this.status = status;
    }
    
    public String getIndex(){
        return srid;
    }
    public String getTime(){
        return time;
    }
    public String getTitle(){
        return title;
    }  
    public String getDetails(){
        return details;
    }
    public String getReply(){
        return reply;
    }
    public int getStatus(){
        return status;
    }
}
