// Stand-in for the NetEase NIM SDK: a message in a P2P conversation, as the other account sent it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;
import java.util.UUID;

/**
 * The NIM SDK declares IMMessage as an interface whose instances come from MessageBuilder; this
 * stub is a concrete class with a public constructor, and it assigns each instance a random UUID
 * when it is constructed.
 */
public class IMMessage {
    private final String uuid = UUID.randomUUID().toString();
    private final String sessionId;
    private final MsgTypeEnum msgType;
    private final long time;
    private String content;
    private MsgAttachment attachment;
    private Map<String, Object> remoteExtension;
    private MsgStatusEnum status = MsgStatusEnum.unread;
    private volatile AttachStatusEnum attachStatus = AttachStatusEnum.def;

    /**
     * @param sessionId the other account of the conversation
     */
    public IMMessage(String sessionId, MsgTypeEnum msgType, long time) {
        this.sessionId = sessionId;
        this.msgType = msgType;
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }
}
