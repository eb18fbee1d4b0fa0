/*
 * Maps the online state codes 0, 1 and 2 to Online, Busy and Offline, and back again.
 * getOnlineStateCode returns null for any other value, such as 3.
 */
package com.nortator.patriarch.im.adbounew;

public enum OnlineStateCode {
	Online(0), Busy(1), Offline(2);
	private int value = 0;
	private OnlineStateCode(int index) {
		this.value = index;
	}

	public int getValue() {
		return this.value;
	}
	public static OnlineStateCode getOnlineStateCode(int value) {
		switch (value) {
		case 0:
			return Online;
		case 1:
			return Busy;
		case 2:
			return Offline;
		default:
			return null;
		}
	}
}
