package com.obletia.icongo.android.sphinx;

import android.os.Bundle;

/**
 * Interface for notification from Recognizer.
 * 
 * 识别结果的回调类,语音识别时使用。
 * 
 */
public interface RecognitionListener {

	/**
	 * 当识别结果出现时
	 * 
	 * @param b
	 */
	void onPartialResults(Bundle b);

	/**
	 * 当识别结束时
	 * 
	 * @param b
	 */
	void onResults(Bundle b);

	/**
	 * 当识别错误时
	 * 
	 * @param error
	 * */
	void onError(int error);
}
