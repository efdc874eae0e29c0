/*
 * Passes host module status changes and pushed message content onward.
 */
package com.norlelor.report.msghandler;

public interface IMsgHandlerCore {
	void sendHostStatus(MsgHanderEnum.HOSTMODULE hostmodule, MsgHanderEnum.HOSTSTATUS hoststatus);

	void sendPushMessage(String content);
}
