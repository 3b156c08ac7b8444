/*
 * Wraps a UserProfile. The user's name comes from a copy stored by setUserProfile when there is
 * one, and from the profile otherwise.
 */
package com.obletia.icongo.android.model.bll;

import com.obletia.icongo.android.model.util.UserProfile;

import java.util.List;

public class AirconUser
{
	public AirconUser(UserProfile Profile)
	{
		this.profile = Profile;
	}

	public String getUserName()
	{
		// Until setUserProfile runs, user_name is null, so the name is read from the profile
		// passed to the constructor.
		return (null != this.user_name)?this.user_name:profile.UserName;
	}
 
	public boolean m_selected = false;


	private String user_name = null;
	private List<AirconUser> sub_user_list = null;
	private List<CloudAircon> aircon_list = null;
	private CloudAircon own_aircon;

	public void setUserProfile(UserProfile pf)
	{
		profile = pf;
		user_name = profile.UserName;
	}

	public UserProfile getUserProfile()
	{
		return profile;
	}

	private UserProfile profile;
}
