/*
 * Pairs a user ID with a list of aircon IDs, and the list starts empty.
 */
package com.obletia.icongo.android.model.bll;

import java.util.ArrayList;
import java.util.List;

public class UserAirconds
{
	public UserAirconds()
	{
		m_listAircondID = new ArrayList<String>();
	}

	public String m_userID;
	public List<String> m_listAircondID;
}
