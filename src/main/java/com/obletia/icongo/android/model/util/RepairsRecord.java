/*
 * Holds one repair record's model number, registration number, location, booking and application
 * times and completion state, fixed at construction and read through getters.
 */
package com.obletia.icongo.android.model.util;

public class RepairsRecord {
	
	private String aircon_modelnum;
	private String reg_num;
	private String location;
	private String subscribe_time;
    private String applyfor_time;
    private String complete_state;
    
    /**
     * complete_state comes last in the argument list, after both time strings, even though its
     * getter is declared second; callers must pass values in this constructor order.
     */
    public RepairsRecord(String aircon_modelnum, String reg_num ,String location, String subscribe_time, String applyfor_time, String complete_state) {
    	
    	this.aircon_modelnum = aircon_modelnum;
    	this.reg_num = reg_num;    
    	this.location = location;   
    	this.subscribe_time = subscribe_time; 
    	this.applyfor_time = applyfor_time;
    	this.complete_state = complete_state;
    	
    }
    
    public String getModelNum(){
        return aircon_modelnum;
    }
    
    public String getCompleteState(){
        return complete_state;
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
