/*
 * Holds a user's account, contact and address details, plus an error code and message field, all
 * public and unchecked.
 */
package com.obletia.icongo.android.model.util;

public class UserProfile {
	public String UserName;
	public String Addr_name;
	public String Account;
	public String UserId;
	public String MobilePhone;
	public String Addr_id;
	public String Email;
	public String Password;
	public String Addr;
	public String ID;
	public String Birthday;
        
	public boolean ReceiveSMS;
	public int errcode;
	public String errmsg;
}
