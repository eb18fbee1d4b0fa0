package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgAdapter extends RecyclerArrayAdapter<IMMessage> {
    /**
     * Only the most recently created holder is kept, so stopPlay() reaches that holder's player
     * alone.
     */
    private MsgHolder msgHolder;
    private AudioPlayer myPlayer;

    public void stopPlay() {
        if(msgHolder!=null){
            msgHolder.stopPlay();
        }
    }

    public MsgAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        // Each new holder replaces the previous one.
        msgHolder = new MsgHolder(parent);
        return msgHolder;
    }
}
