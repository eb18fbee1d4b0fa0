/*
 * Shows the latest messages of one NIM peer-to-peer conversation, whose account id is read from
 * shared preferences under "studentyxinAccId". initView wires the back button, attaches a
 * MsgAdapter to the list and clears that session's unread count. initData then calls getData,
 * which queries up to 50 messages older than now and replaces the adapter contents. onDestroy asks
 * the adapter to stop playback.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.menger.RecyclerViewManger;
import com.telreza.vschoolpatriarch.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.nortator.patriarch.controller.adapter.home.MsgAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;

import java.util.List;

public class TonghuaLiuyanActivity extends BaseActivity {
    private EasyRecyclerView easyRecyclerView;
    private ImageView iv_finish;
    private MsgAdapter adapter;
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_tonghua_liuyan;
    }

    @Override
    public void initView(View view) {
        iv_finish =findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        easyRecyclerView = findViewById(R.id.easy_recycler_view);
        adapter = new MsgAdapter(this);
        easyRecyclerView.setAdapter(adapter);
        easyRecyclerView.setLayoutManager(RecyclerViewManger.getLayoutManager(mContext));
        // Uses the same preference key as getData, so the unread count is cleared for the very
        // session whose messages are loaded.
        NIMClient.getService(MsgService.class).clearUnreadCount((String) SPUtils.get(mContext, "studentyxinAccId", ""), SessionTypeEnum.P2P);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context mContext) {
        getData();

    }

    public void getData(){
        // An empty message stamped with the current time is only a query anchor: QUERY_OLD with
        // limit 50 returns at most the 50 messages before this moment for the same P2P session.
        IMMessage anchor = MessageBuilder.createEmptyMessage((String) SPUtils.get(mContext, "studentyxinAccId", ""), SessionTypeEnum.P2P, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 50, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {

                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        // Clearing first makes each getData call replace the list instead of
                        // appending a second copy of the same history.
                        adapter.clear();
                        adapter.addAll(imMessages);
                        adapter.notifyDataSetChanged();
                        // Scrolling to the last index puts the final element of the returned list
                        // in view once the new data is bound.
                        easyRecyclerView.getRecyclerView().getLayoutManager().scrollToPosition(adapter.getCount() - 1);
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtils.showShort(mContext, "请求失败!");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToastUtils.showShort(mContext, "请求失败!");
                    }
                });
    }

    @Override
    public void widgetClick(View v) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from stopping playback is swallowed so tearing down the screen cannot
        // crash on it.
        try {
            adapter.stopPlay();
        }catch (Exception e){

        }
    }
}
