/*
 * Callback that receives a push message id.
 */
package com.norlelor.report.msghandler;

public interface IMsgHandlerListener {
	void executeNetdinose(String messagePushid);
}
