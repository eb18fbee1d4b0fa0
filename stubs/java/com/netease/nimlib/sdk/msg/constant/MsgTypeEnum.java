// Stand-in for the NetEase NIM SDK: the kind of message (undef for an empty query anchor).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, audio, avchat
}
