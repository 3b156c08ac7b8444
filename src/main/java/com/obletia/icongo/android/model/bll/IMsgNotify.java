package com.obletia.icongo.android.model.bll;

/**
 * for message process
 */
public interface IMsgNotify
{
	/**
	 * Delivers a notification id together with its accompanying payload.
	 */
	void onMsgNotify(int NotifyID, Object params);


}
