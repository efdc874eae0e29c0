package com.norlelor.report.msghandler;

/**
 * The host modules and statuses that the host app reports and that a pushed scene names.
 */
public class MsgHanderEnum {
	public enum HOSTMODULE {
		APP, PLAYER, EPG, BROADCAST, OPENAPI
	}

	public enum HOSTSTATUS {
		START, END, FAIL, SUCCESS
	}
}
