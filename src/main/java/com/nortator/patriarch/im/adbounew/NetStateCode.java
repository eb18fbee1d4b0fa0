package com.nortator.patriarch.im.adbounew;

/**
 * 网络类型，值为 NetworkUtil.getNetworkTypeForLink 给出的代码
 */
public enum NetStateCode {
	Unkown(0), Wifi(1), Net2G(2), Net3G(3), Net4G(4);
	private int value;
	private NetStateCode(int value) {
		this.value = value;
	}

	/**
	 * An unknown code maps to Unkown.
	 */
	public static NetStateCode getNetStateCode(int value) {
		for (NetStateCode code : values()) {
			if (code.value == value) {
				return code;
			}
		}
		return Unkown;
	}
}
