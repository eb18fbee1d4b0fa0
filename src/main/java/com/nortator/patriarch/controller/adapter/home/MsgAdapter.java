/*
 * Recycler adapter for chat messages in which every row is a MsgHolder; it records each holder it
 * creates so that stopPlay can halt voice playback in all of them.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends RecyclerArrayAdapter<IMMessage> {
    /**
     * Every holder created, so stopPlay() reaches each holder's player.
     */
    private final List<MsgHolder> msgHolders = new ArrayList<>();
    private AudioPlayer myPlayer;

    /**
     * Walks every holder ever created, not only the visible ones, because each holder owns its own
     * AudioPlayer.
     */
    public void stopPlay() {
        for (MsgHolder msgHolder : msgHolders) {
            msgHolder.stopPlay();
        }
    }

    public MsgAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        MsgHolder msgHolder = new MsgHolder(parent);
        // The list is only ever added to, so it grows by one for each holder the RecyclerView
        // creates.
        msgHolders.add(msgHolder);
        return msgHolder;
    }
}
