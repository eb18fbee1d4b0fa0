// Stand-in for the NetEase NIM SDK: whether an incoming message has been read.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    unread, read
}
