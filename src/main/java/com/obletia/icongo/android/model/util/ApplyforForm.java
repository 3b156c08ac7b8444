/*
 * Carries one maintenance application as strings that are set once in the constructor and never
 * changed afterwards: model number, maintenance content, registration number, location, booking
 * time and application time.
 */
package com.obletia.icongo.android.model.util;

public class ApplyforForm {
	/**
	 * Assigned from the constructor's sid argument but has no getter, so it is readable only
	 * inside this class.
	 */
	private String srid;
	private String aircon_modelnum;
	private String mtainance_content;
	private String reg_num;
	private String location;
	private String subscribe_time;
    private String applyfor_time;
    
    /**
     * Arguments are stored without checks, so a null passes through unchanged to the matching
     * getter.
     */
    public ApplyforForm(String sid,String aircon_modelnum, String mtainance_content,String reg_num ,String location,String subscribe_time,String applyfor_time) {
    	srid = sid;
    	this.aircon_modelnum = aircon_modelnum;
    	this.mtainance_content = mtainance_content;
    	this.reg_num = reg_num;    
    	this.location = location;   
    	this.subscribe_time = subscribe_time; 
    	this.applyfor_time = applyfor_time;
    }
    
    public String getModelNum(){
        return aircon_modelnum;
    }
    public String getMtainanceContent(){
        return mtainance_content;
    }    
    public String getRegNum(){
        return reg_num;
    }  
    public String getLocation(){
        return location;
    }  
    public String getSubscribeTime(){
        return subscribe_time;
    }      
    public String getApplyforTime(){
        return applyfor_time;
    } 
}
