/*
 * Holds one client's online state: the client type, its network type and its online, busy or
 * offline code, with getters and no setters. The int constructor converts raw codes through the
 * enums' lookup methods. For onlineState, any code other than 0, 1 or 2 yields null.
 */
package com.nortator.patriarch.im.adbounew;

public class OnlineState {
	/**
	 * 登录终端
	 */
	private int onlineClient;

	/**
	 * 网络类型
	 */
	private NetStateCode netState;

	/**
	 * 在线状态，0 : 在线，  1 : 忙碌，2 : 离线
	 */
	private OnlineStateCode onlineState;

	public OnlineState(int onlineClient, int netState, int onlineState) {
		this.onlineClient = onlineClient;
		this.netState     = NetStateCode.getNetStateCode(netState);
		this.onlineState  = OnlineStateCode.getOnlineStateCode(onlineState);
	}

	public OnlineState(int onlineClient, NetStateCode netState, OnlineStateCode onlineState) {
		this.onlineClient = onlineClient;
		this.netState     = netState;
		this.onlineState  = onlineState;
	}

	public OnlineStateCode getOnlineState() {
		return onlineState;

	}

	public int getOnlineClient() {
		return onlineClient;
	}

	public NetStateCode getNetState() {
		return netState;
	}
}
