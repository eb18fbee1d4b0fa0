/*
 * Binds one chat message into a row that shows exactly one of three layouts: a video-call result
 * for avchat messages, a voice bubble with playback for audio messages, or a call-duration bubble
 * for text messages that carry a "second" remote extension. setData picks the layout, shows a time
 * header when the message comes first or more than five minutes after the previous one, sizes
 * bubbles through initViewWidth, and stores the row position in the bubble's tag. A long press
 * opens a popup, showDelePop or showppw, whose delete button reads that tag to remove the row.
 * Playback uses this holder's own AudioPlayer and downloads the attachment first when needed, and
 * the shared "listentype" preference chooses the audio stream.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telreza.store.sp.SPUtils;
import com.telreza.utils.AppUtils;
import com.telreza.utils.DensityUtils;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.MyImageView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgHolder extends BaseViewHolder<IMMessage> {
    private LinearLayout ll_shipin;
    private MyImageView myiv_me_headyuyin;//语音
    private LinearLayout ll_yuyin;
    private LinearLayout ll_msgyuyinlog;
    private TextView tv_yuyintime;
    private TextView tv_yuyinradius;
    private TextView tv_sendtime;
    private ImageView iv_voice_play;//播放语音的图标
    /**
     * The play icon's animation, replaced on the view by a static image on stop, completion or
     * interruption.
     */
    private AnimationDrawable drawable;
    /**
     * Created once per holder in the constructor; stopPlay stops it and drops the reference.
     */
    private AudioPlayer myPlayer;//语音播放

    private LinearLayout ll_phone;//电话
    private LinearLayout ll_msgyuphone;//电话
    private TextView tv_phonetime;
    private MyImageView myiv_me_headshipin;//视频
    private TextView tv_shipinshow;
    private LinearLayout ll_video;

    private TextView tv_shipin;
    /**
     * resolution[0] caps the bubble widths in initViewWidth().
     */
    private final int[] resolution;
    /**
     * Holds the most recently shown popup so that its button handlers can dismiss it.
     */
    PopupWindow popupWindow;

    public MsgHolder(ViewGroup parent) {
        super(parent, R.layout.item_msglist);
        // Read once per holder, while initViewWidth uses it on every bind.
        resolution = AppUtils.getResolution(getContext());
        tv_sendtime = $(R.id.tv_sendtime);
        ll_shipin = $(R.id.ll_shipin);
        myiv_me_headshipin = $(R.id.myiv_me_headshipin);
        tv_shipinshow = $(R.id.tv_shipinshow);
        tv_shipin = $(R.id.tv_shipin);

        ll_yuyin = $(R.id.ll_yuyin);
        ll_phone = $(R.id.ll_phone);

        ll_msgyuyinlog = $(R.id.ll_msgyuyinlog);
        ll_video = $(R.id.ll_video);
        ll_msgyuphone = $(R.id.ll_msgyuphone);

        myiv_me_headyuyin = $(R.id.myiv_me_headyuyin);
        tv_yuyintime = $(R.id.tv_yuyintime);
        tv_phonetime = $(R.id.tv_phonetime);
        tv_yuyinradius = $(R.id.tv_yuyinradius);
        iv_voice_play = $(R.id.iv_voice_play);
        // One player per holder, so each row plays on its own and MsgAdapter.stopPlay has to visit
        // every holder.
        myPlayer = new AudioPlayer(getContext());
    }

    @Override
    public void setData(final IMMessage message) {
        super.setData(message);
        MsgTypeEnum msgType = message.getMsgType();

        // Position in the adapter's data, used both for the time header and as the tag that the
        // delete handlers read back.
        int position = getDataPosition();
        if (position == 0) {
            String time = TimeUtils.getChatTime(message.getTime());
            tv_sendtime.setText(time);
            tv_sendtime.setVisibility(View.VISIBLE);
        } else {
            // The cast expects the owner to be a MsgAdapter, whose full ordered list supplies the
            // previous message.
            List<IMMessage> allData = ((MsgAdapter) getOwnerAdapter()).getAllData();
            IMMessage previousMessage = allData.get(position - 1);

            long diff = message.getTime() - previousMessage.getTime();
            // The threshold is 5 * 60 * 1000 = 300000 ms, so a message 299000 ms after the
            // previous one hides its header and one 301000 ms after shows it.
            if (diff > 5 * 60 * 1000) {
                String time = TimeUtils.getChatTime(message.getTime());
                tv_sendtime.setText(time);
                tv_sendtime.setVisibility(View.VISIBLE);
            } else {
                tv_sendtime.setVisibility(View.GONE);
            }
        }
        // Each branch sets the visibility of all three layouts because a recycled row may have
        // shown a different type before.
        if (msgType == MsgTypeEnum.avchat) {
            ll_shipin.setVisibility(View.VISIBLE);
            ll_yuyin.setVisibility(View.GONE);
            ll_phone.setVisibility(View.GONE);
            // The avatar comes from the "studentpic" preference rather than from the message.
            myiv_me_headshipin.setUrl("https://school.example" + SPUtils.get(getContext(), "studentpic", ""));
            //视频通话的结果
            AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
            String shipin = "";
            // Any state other than the four listed leaves shipin empty and keeps the text colour
            // set by the previous bind of this view.
            switch (attachment.getState()) {
                case Success:
                    shipin = "通话时长: " + TimeUtil.secToTime(attachment.getDuration());
                    tv_shipinshow.setTextColor(Color.BLACK);
                    break;
                case Missed:
                    shipin = "未接听";
                    tv_shipinshow.setTextColor(Color.RED);
                    break;
                case Rejected:
                    shipin = "未接听";
                    tv_shipinshow.setTextColor(Color.RED);
                    break;
                case Canceled:
                    shipin = "已取消";
                    tv_shipinshow.setTextColor(Color.RED);
                    break;
            }
            // Position saved for the delete handler in showDelePop, which reads it back from this
            // view's tag.
            ll_video.setTag(position);
            tv_shipinshow.setText(shipin);
            ll_video.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelePop(message, ll_video);
                    // Returning false leaves the long press unconsumed, so on release the view
                    // also performs a normal click.
                    return false;
                }
            });
        } else if (msgType == MsgTypeEnum.audio) {
            ll_shipin.setVisibility(View.GONE);
            ll_yuyin.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.GONE);
            myiv_me_headyuyin.setUrl("https://school.example" + SPUtils.get(getContext(), "studentpic", ""));
            final AudioAttachment msgAttachment = (AudioAttachment) message.getAttachment();
            long rawDuration = msgAttachment.getDuration();
            // Turns the attachment's milliseconds into whole seconds for both the label and the
            // bubble width.
            long duration = TimeUtil.getSecondsByMilliseconds(rawDuration);
            tv_yuyintime.setText(String.valueOf(duration) + "''");
            // The unread marker stays until playback starts, when onPrepared marks the message
            // read.
            if (message.getStatus() != MsgStatusEnum.read) {
                tv_yuyinradius.setVisibility(View.VISIBLE);
            } else {
                tv_yuyinradius.setVisibility(View.GONE);
            }
            // Width grows by 10 dp per second with a floor of 240 px: if 10 dp is 30 px, a 3 s
            // clip gives 90 px and is raised to 240, while a 20 s clip gives 600 px, and
            // initViewWidth then applies the upper cap.
            int width = (int) (duration * DensityUtils.dip2px(getContext(), 10));
            if (width < 240) {
                width = 240;
            }
            initViewWidth(ll_msgyuyinlog, width);
            ll_msgyuyinlog.setTag(position);
            ll_msgyuyinlog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap on a playing bubble stops it, and any other tap starts this clip.
                        if (myPlayer != null && myPlayer.isPlaying()) {
                            myPlayer.stop();
                            // 停止后恢复静态图标
                            iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                        } else {
                            // If the attachment is not downloaded yet, the tap downloads it and
                            // plays it once it is there.
                            if (!isAudioDownloaded(message)) {
                                //如果没下载先下载
                                NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // Re-enters onClick with the original view, and once the
                                        // attachment reports transferred with a path the play
                                        // branch runs.
                                        onClick(v);
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                        //下载失败
                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                        //下载异常
                                    }
                                });
                            } else {
                                OnPlayListener onPlayListener = new OnPlayListener() {
                                    @Override
                                    public void onPrepared() {  // 音频开始播放
                                        // Only the first play of an unread message hides the
                                        // marker and saves the read status through MsgService.
                                        if (message.getStatus() != MsgStatusEnum.read) {
                                            tv_yuyinradius.setVisibility(View.GONE);
                                            // 把本地消息更新为已读
                                            message.setStatus(MsgStatusEnum.read);
                                            NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                                        }
                                    }

                                    @Override
                                    public void onCompletion() {  // 音频播放结束
                                        iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                                    }

                                    @Override
                                    public void onInterrupt() {// 音频播放被打断
                                        iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                                    }

                                    @Override
                                    public void onError(String s) { // 音频播放出错

                                    }

                                    @Override
                                    public void onPlaying(long currPosition) { // 音频播放进度持续回调

                                    }
                                };
                                // The data source is set on every start, so the same player plays
                                // whichever clip was tapped last.
                                myPlayer.setDataSource(msgAttachment.getPath());
                                myPlayer.setOnPlayListener(onPlayListener);
                                iv_voice_play.setImageResource(R.drawable.audio_play_left);
                                // getDrawable returns the resource just set, which starts as an
                                // animation until completion or interruption swaps in the static
                                // image.
                                drawable = (AnimationDrawable) iv_voice_play.getDrawable();
                                drawable.start();
                                // listentype 1, which is also the default when unset, plays on
                                // STREAM_MUSIC, and any other value plays on STREAM_VOICE_CALL.
                                if ((int) SPUtils.get(getContext(), "listentype", 1) == 1) {
                                    myPlayer.start(AudioManager.STREAM_MUSIC);
                                } else {
                                    myPlayer.start(AudioManager.STREAM_VOICE_CALL);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            ll_msgyuyinlog.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showppw(message, ll_msgyuyinlog);
                    // Returning false leaves the press unconsumed, so releasing it also runs the
                    // bubble's click handler, which toggles playback.
                    return false;
                }
            });
        } else if (msgType == MsgTypeEnum.text) {
            ll_shipin.setVisibility(View.GONE);
            ll_yuyin.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
            // Text rows are treated as call records, and the call length in seconds is read from
            // the remote extension key "second" and cast straight to int.
            int second = (int) message.getRemoteExtension().get("second");
            ll_msgyuphone.setTag(position);
            tv_phonetime.setText(TimeUtil.secToTime(second));
            // Uses the same sizing rule as voice bubbles: 10 dp per second, at least 240 px,
            // capped by initViewWidth.
            int widthph = second * DensityUtils.dip2px(getContext(), 10);
            if (widthph < 240) {
                widthph = 240;
            }
            initViewWidth(ll_msgyuphone, widthph);
            ll_msgyuphone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelePop(message, ll_msgyuphone);
                    return false;
                }
            });
        }

    }

    /**
     * Shows a delete-only popup above the long-pressed bubble; deleting removes the message from
     * local history through MsgService and drops the adapter row whose position was saved in the
     * bubble's tag.
     */
    private void showDelePop(IMMessage message, View viewLL) {
        // 用于PopupWindow的View
        View contentView = View.inflate(getContext(), R.layout.ppw_showclickhuatong2, null);
        TextView tv_delete = contentView.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                MsgAdapter adapter = getOwnerAdapter();
                List<IMMessage> allData = adapter.getAllData();
                // Reads the position saved at bind time, and the range check skips the adapter
                // removal when that index no longer exists, for example after earlier deletions
                // have shrunk the list.
                int position = (int) viewLL.getTag();
                if (position >= 0 && position < allData.size()) {
                    adapter.remove(position);
                    adapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();
            }
        });
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true);// 点击外部消失
        // 设置允许在外点击消失，当这个参数和focusable为true时点击外部就可以消失了
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        viewLL.getLocationOnScreen(location);
        // 需要先测量PopupWindow还未弹出时的宽高
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredH = contentView.getMeasuredHeight();
        // Places the popup's left edge 50 px right of the bubble and its bottom 25 px below the
        // bubble's top, so it sits above the bubble and overlaps it slightly; a bubble at (100,
        // 800) with a 120 px popup gives (150, 705).
        popupWindow.showAtLocation(viewLL, Gravity.NO_GRAVITY,
                (location[0] + 50),
                location[1] - measuredH + 25);
    }

    /**
     * Long-press popup for voice bubbles, offering delete and a playback-route toggle whose label
     * names the mode a tap switches to, matching the toast shown after the switch.
     */
    private void showppw(IMMessage message, View viewLL) {
        // 用于PopupWindow的View
        View contentView = View.inflate(getContext(), R.layout.ppw_showclickhuatong, null);
        TextView tv_clickhuatong = contentView.findViewById(R.id.tv_clickhuatong);
        TextView tv_delete = contentView.findViewById(R.id.tv_delete);
        // The attachment is read up front for the play branch of the toggle handler.
        final AudioAttachment msgAttachment = (AudioAttachment) message.getAttachment();
        //根据type 要更改显示
        if ((int) SPUtils.get(getContext(), "listentype", 1) == 1) {
            tv_clickhuatong.setText("听筒播放");
        } else {
            tv_clickhuatong.setText("扬声器播放");
        }
        // 设置按钮的点击事件
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                MsgAdapter adapter = getOwnerAdapter();
                List<IMMessage> allData = adapter.getAllData();
                int position = (int) viewLL.getTag();
                if (position >= 0 && position < allData.size()) {
                    adapter.remove(position);
                    adapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();
            }
        });
        tv_clickhuatong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips listentype between 1 and 2 before touching playback, so a start below
                // already uses the new stream.
                if ((int) SPUtils.get(getContext(), "listentype", 1) == 1) {
                    SPUtils.put(getContext(), "listentype", 2);
                    ToastUtils.showShort(getContext(), "切换至听筒播放");
                } else {
                    SPUtils.put(getContext(), "listentype", 1);
                    ToastUtils.showShort(getContext(), "切换至扬声器播放");
                }
                try {
                    // After the switch, a clip that is playing is stopped rather than restarted,
                    // while an idle bubble starts playing on the new stream.
                    if (myPlayer != null && myPlayer.isPlaying()) {
                        myPlayer.stop();
                        // 停止后恢复静态图标
                        iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                    } else {
                        if (!isAudioDownloaded(message)) {
                            //如果没下载先下载
                            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    // After a download, playback goes through the bubble's own
                                    // click handler, which reads the updated listentype to choose
                                    // the stream.
                                    ll_msgyuyinlog.performClick();
                                }

                                @Override
                                public void onFailed(int i) {
                                    //下载失败
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    //下载异常
                                }
                            });
                        } else {
                            OnPlayListener onPlayListener = new OnPlayListener() {
                                @Override
                                public void onPrepared() {  // 音频开始播放
                                    if (message.getStatus() != MsgStatusEnum.read) {
                                        tv_yuyinradius.setVisibility(View.GONE);
                                        // 把本地消息更新为已读
                                        message.setStatus(MsgStatusEnum.read);
                                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                                    }
                                }

                                @Override
                                public void onCompletion() {  // 音频播放结束
                                    iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                                }

                                @Override
                                public void onInterrupt() {// 音频播放被打断
                                    iv_voice_play.setImageResource(R.mipmap.void_item_show0);
                                }

                                @Override
                                public void onError(String s) { // 音频播放出错

                                }

                                @Override
                                public void onPlaying(long currPosition) { // 音频播放进度持续回调

                                }
                            };
                            myPlayer.setDataSource(msgAttachment.getPath());
                            myPlayer.setOnPlayListener(onPlayListener);
                            iv_voice_play.setImageResource(R.drawable.audio_play_left);
                            drawable = (AnimationDrawable) iv_voice_play.getDrawable();
                            drawable.start();
                            if ((int) SPUtils.get(getContext(), "listentype", 1) == 1) {
                                myPlayer.start(AudioManager.STREAM_MUSIC);
                            } else {
                                myPlayer.start(AudioManager.STREAM_VOICE_CALL);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // The popup is dismissed after the toggle whatever happened to playback, since
                // exceptions above are swallowed.
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true);// 点击外部消失
        // 设置允许在外点击消失，当这个参数和focusable为true时点击外部就可以消失了
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        // 锚点View在屏幕上的位置
        viewLL.getLocationOnScreen(location);
        // 需要先测量PopupWindow还未弹出时的宽高
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredH = contentView.getMeasuredHeight();
        // Uses the same placement as showDelePop: 50 px right of the bubble, with the popup's
        // bottom 25 px below the bubble's top.
        popupWindow.showAtLocation(viewLL, Gravity.NO_GRAVITY,
                (location[0] + 50),
                location[1] - measuredH + 25);
    }

    /**
     * Stops this holder's player and drops it; MsgAdapter.stopPlay calls this on every holder.
     */
    public void stopPlay() {
        if (myPlayer != null) {
            myPlayer.stop();
            myPlayer = null;
        }
    }

    //判断音频是否已经下载
    private boolean isAudioDownloaded(IMMessage message) {
        // A clip counts as downloaded only when the SDK reports the attachment as transferred and
        // a local path is set, and both are needed before setDataSource can play it.
        if (message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((AudioAttachment) message.getAttachment()).getPath())) {
            return true;
        }
        return false;
    }

    //根据长度得到对应的宽度
    private void initViewWidth(View bubble, int width) {
        // Edits the params the bubble already has from its layout instead of creating new ones.
        ViewGroup.LayoutParams layoutParams = bubble.getLayoutParams();
        layoutParams.width = width;
        // Caps the width at resolution[0] - 200, so with 1080 there a 40 s clip at 30 px per
        // second (1200 px) is cut to 880.
        if (layoutParams.width > resolution[0] - 200) {
            layoutParams.width = resolution[0] - 200;
        }
        bubble.setLayoutParams(layoutParams);
    }
}
