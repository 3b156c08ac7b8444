package com.obletia.ui;

/**
 * Choices of OperationDefinitionPopDialog: the video definition to switch to.
 */
public interface OperationDefinitionCallBack {

	/** 超清 1280x720 */
	void onFHpControl();

	/** 高清 640x480 */
	void onHDControl();

	/** 标清 320x240 */
	void onSDControl();
}
