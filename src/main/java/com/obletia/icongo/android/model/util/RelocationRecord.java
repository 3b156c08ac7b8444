/*
 * Holds one relocation record: model number, two location strings (slocation and dlocation),
 * registration number, booking and application times, and completion state. All are set once in
 * the constructor and read through getters.
 */
package com.obletia.icongo.android.model.util;

public class RelocationRecord {
	
	private String aircon_modelnum;
	private String slocation;
	private String dlocation;
	private String reg_num;
	private String complete_state;
	private String subscribe_time;
    private String applyfor_time;
    
    /**
     * The argument order differs from the field order. reg_num is the fourth argument and
     * complete_state is the last, after both time strings, so callers must follow this constructor
     * order.
     */
    public RelocationRecord(String aircon_modelnum, String slocation,String dlocation ,String reg_num, String subscribe_time, String applyfor_time, String complete_state) {
    	
    	this.aircon_modelnum = aircon_modelnum;
    	this.reg_num = reg_num;
    	this.slocation = slocation;    
    	this.dlocation = dlocation;   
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
    public String getSlocation(){
        return slocation;
    }   
    public String getDlocation(){
        return dlocation;
    }
    public String getSubscribeTime(){
        return subscribe_time;
    }      
    public String getApplyforTime(){
        return applyfor_time;
    } 
    
}
