// Stand-in for the NetEase NIM SDK: the record of a video call left in the conversation.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
    public enum AVChatRecordState {
        Success, Missed, Rejected, Canceled
    }

    private final AVChatRecordState state;
    private final int duration;

    /**
     * @param duration call length in seconds
     */
    public AVChatAttachment(AVChatRecordState state, int duration) {
        this.state = state;
        this.duration = duration;
    }

    public AVChatRecordState getState() {
        return state;
    }

    public int getDuration() {
        return duration;
    }
}
