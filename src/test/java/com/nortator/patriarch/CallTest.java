/*
 * Drives the parent app under Robolectric through its call and voice-message history, IM
 * notifications, the kick-out on a login elsewhere, and online-state publishing. Messages are
 * injected through the IM message service, and clip bytes are served by a backend that each test
 * gets fresh from TestSupport. A MediaPlayer create listener records every player the app builds,
 * so play() can pick out the one a tap produced. A fixed base time t0 makes the rendered
 * timestamps predictable. Tests that need a signed-in screen call TestSupport.home(), and every
 * test ends with TestSupport.settle().
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.home;
import static com.nortator.patriarch.TestSupport.homeView;
import static com.nortator.patriarch.TestSupport.shown;
import static com.nortator.patriarch.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.TonghuaLiuyanActivity;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.DensityUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** Calls and IM: the call / voice-message history, IM notifications and the online state. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Payload stored on the backend for each voice clip. The first test reads the downloaded file
     * back and compares it byte for byte with this.
     */
    private static final byte[] CLIP = "voice clip bytes".getBytes();
    private Application app;
    private Backend backend;
    private MsgService msgs;
    /**
     * Every MediaPlayer created during a test, in creation order. It is filled by the create
     * listener set in setUp and never cleared, so play() indexes it by the size it had before a
     * tap.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Base time for injected messages, at 10:00:00 on a fixed day. Row timestamps therefore render
     * as exactly 10:00 and 10:10.
     */
    private long t0;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // A fresh backend per test; voice() stores clip bytes in it, and stored URLs are resolved
        // against it.
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        msgs = NIMClient.getService(MsgService.class);
        // Records each player the app creates. Comparing the list size before and after a tap
        // identifies the new one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports a 7000 ms duration and a preparation delay of 0, so preparing
        // a player does not wait on the scheduler.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        Calendar c = Calendar.getInstance();
        // Seconds are zeroed so that minute-based times print exactly. The millisecond field keeps
        // its current value, which stays below a second and cannot change the minute shown.
        c.set(2024, Calendar.MARCH, 7, 10, 0, 0);
        t0 = c.getTimeInMillis();
    }

    /** A message from the child's device (or another account) arrives. */
    private IMMessage receive(String from, MsgTypeEnum type, long time, MsgAttachment attachment) {
        // The message is handed to msgs.receive, so the app's incoming-message handling sees it as
        // sent by from. The same object is returned so a test can later read its attachment path
        // or poll its attach status.
        IMMessage m = new IMMessage(from, type, time);
        m.setAttachment(attachment);
        msgs.receive(m);
        return m;
    }

    /** A voice clip whose bytes the backend stand-in serves. */
    private IMMessage voice(long time, long millis) {
        // The download URL is the host plus the path backend.store returns for CLIP. Every clip
        // made here comes from student11 and declares millis as its length.
        return receive("student11", MsgTypeEnum.audio, time, new AudioAttachment("https://school.example" + backend.store("clip.aac", CLIP), millis));
    }

    /** Taps the home tile 通话留言 and opens the screen it starts. */
    private ActivityController<TonghuaLiuyanActivity> history(MyFragmentActivity main) {
        homeView(main).findViewById(R.id.ll_home_thly).performClick();
        // The tile's start request is replayed into buildActivity, so the history screen gets
        // exactly the extras the tile sent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TonghuaLiuyanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TonghuaLiuyanActivity.class, next).setup();
    }

    /** Back from {@code screen} to the main screen, which resumes. */
    private static void back(ActivityController<?> screen, MyFragmentActivity main) {
        // Order mirrors a real back press: the top screen pauses, then the main screen goes
        // through pause and resume so its onResume work (such as refreshing the badge) runs, and
        // only then is the top screen stopped and destroyed.
        screen.pause();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        screen.stop().destroy();
        // Gives work posted during the resume 100 ms of scheduler time before the caller asserts.
        TestSupport.advance(100);
    }

    private static RecyclerView list(Activity screen) {
        return ((EasyRecyclerView) screen.findViewById(R.id.easy_recycler_view)).getRecyclerView();
    }

    private static View row(RecyclerView list, int row) {
        // A RecyclerView binds no view holders until it is measured and laid out. A fixed
        // 1080×4000 area lets the few rows used here all get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A row outside the laid-out area has no holder, so this lookup would return null and the
        // call would throw.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private List<IMMessage> stored(String account) {
        List<IMMessage> out = new ArrayList<>();
        // Queries up to 100 stored P2P messages of the account, older than now. The results come
        // back oldest first: the first test sees call, clip, text in that order.
        msgs.queryMessageListEx(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, System.currentTimeMillis()),
                QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                out.addAll(result);
            }
        });
        // The list is returned straight away. The assertions therefore rely on the callback having
        // run before setCallback returns; a later callback would leave it empty.
        return out;
    }

    /** Taps a voice bubble and waits until the platform's player has the clip the stand-in fetched. */
    private MediaPlayer play(View bubble) {
        // The size before the tap is the index the tapped clip's player gets. Waiting until the
        // list grows covers the clip download that happens first.
        int before = players.size();
        bubble.performClick();
        TestSupport.waitUntil(() -> players.size() > before);
        return players.get(before);
    }

    @Test
    public void historyListsCallsPlaysAVoiceClipAndDeletesARecordAndTheBadgeGoes() throws Exception {
        // Three records come from student11: a 65 s call, a voice clip a minute later, and ten
        // minutes in a text carrying a 125 s duration in its remote extension. There is also one
        // missed call from student12.
        receive("student11", MsgTypeEnum.avchat, t0, new AVChatAttachment(AVChatAttachment.AVChatRecordState.Success, 65));
        IMMessage clip = voice(t0 + 60_000, 7_400);
        IMMessage phone = receive("student11", MsgTypeEnum.text, t0 + 600_000, null);
        phone.setRemoteExtension(Collections.singletonMap("second", 125));
        receive("student12", MsgTypeEnum.avchat, t0, new AVChatAttachment(AVChatAttachment.AVChatRecordState.Missed, 0));
        MyFragmentActivity main = home();
        // The badge and the list both show 3: only student11's three records count, and
        // student12's missed call is not among them.
        assertEquals("3", text(homeView(main), R.id.thly_rednum));

        ActivityController<TonghuaLiuyanActivity> history = history(main);
        TonghuaLiuyanActivity screen = history.get();
        RecyclerView list = list(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        View r0 = row(list, 0);
        assertEquals("2024-03-07 10:00", text(r0, R.id.tv_sendtime));
        assertTrue(shown(r0, R.id.ll_shipin));
        // The call length of 65 s is printed as minutes:seconds, so 1 min 5 s becomes 01:05.
        assertEquals("通话时长: 01:05", text(r0, R.id.tv_shipinshow));
        View r1 = row(list, 1);
        // The clip is 60 s after row 0 and gets no time header, while row 2, 10 min after row 0,
        // gets one.
        assertFalse("a minute later: no time", shown(r1, R.id.tv_sendtime));
        assertTrue(shown(r1, R.id.ll_yuyin));
        // The declared 7400 ms displays as whole seconds, 7''.
        assertEquals("7''", text(r1, R.id.tv_yuyintime));
        assertTrue("unheard", shown(r1, R.id.tv_yuyinradius));
        View r2 = row(list, 2);
        assertEquals("2024-03-07 10:10", text(r2, R.id.tv_sendtime));
        // The remote extension "second" of 125 renders as 02:05, that is 2 min 5 s.
        assertEquals("02:05", text(r2, R.id.tv_phonetime));
        // A 125 s record gets a bubble as wide as the screen minus 200 px.
        assertEquals("a long call: the widest bubble", DensityUtils.getScreenWidth(app) - 200, r2.findViewById(R.id.ll_msgyuphone).getLayoutParams().width);

        // The tap first downloads the clip into the attachment's local path, then plays it.
        MediaPlayer player = play(r1.findViewById(R.id.ll_msgyuyinlog));
        String path = ((AudioAttachment) clip.getAttachment()).getPath();
        // The file at that path must hold exactly what the backend served.
        assertArrayEquals(CLIP, Files.readAllBytes(Paths.get(path)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        // Without a stored output choice, playback uses the music stream, which is the speaker.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player).getTheAudioStreamType());
        // The row is looked up again because the adapter rebinds it after the clip is marked
        // heard.
        assertFalse("heard", shown(row(list, 1), R.id.tv_yuyinradius));
        // Index 1 in the oldest-first query is the clip; playing it marks it read in local storage
        // too.
        assertEquals(MsgStatusEnum.read, stored("student11").get(1).getStatus());

        // A long press on the call bubble opens a popup whose delete item removes the record.
        row(list, 0).findViewById(R.id.ll_video).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // The call is gone from local storage as well as from the adapter; the clip and the text
        // remain in order.
        assertEquals(Arrays.asList(clip, phone), stored("student11"));

        back(history, main);
        // Back on the main screen the badge is hidden once nothing is left to flag.
        assertFalse("badge gone", shown(homeView(main), R.id.thly_rednum));
    }

    @Test
    public void thePopupSwitchesToTheEarpieceATapStopsAndClosingStopsEveryClip() {
        // Two clips one second apart give rows 0 and 1, without a time header between them.
        voice(t0, 3_000);
        voice(t0 + 1_000, 5_000);
        MyFragmentActivity main = home();
        ActivityController<TonghuaLiuyanActivity> history = history(main);
        RecyclerView list = list(history.get());
        View first = row(list, 0).findViewById(R.id.ll_msgyuyinlog);
        first.performLongClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("听筒播放", text(popup, R.id.tv_clickhuatong));
        // The popup item both switches the output and starts the clip at once, so play() captures
        // its player.
        MediaPlayer earpiece = play(popup.findViewById(R.id.tv_clickhuatong));
        assertEquals("切换至听筒播放", ShadowToast.getTextOfLatestToast());
        // The choice is kept under "listentype" as 2. Passing 1 as the default only sets what get
        // returns when the key is absent.
        assertEquals(2, SPUtils.get(app, "listentype", 1));
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(earpiece).getTheAudioStreamType());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(earpiece).getState());
        // A second tap on the bubble that is playing ends that player; END is the state after
        // release.
        first.performClick();
        assertEquals("a second tap stops", ShadowMediaPlayer.State.END, shadowOf(earpiece).getState());

        // The other clip also plays on the earpiece stream, because the choice persists in
        // "listentype" and is not reset per tap.
        MediaPlayer last = play(row(list, 1).findViewById(R.id.ll_msgyuyinlog));
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(last).getTheAudioStreamType());
        history.pause().stop().destroy();
        // Destroying the history screen releases whichever clip is playing, not only one started
        // from the first row.
        assertEquals("closing the screen stops the clip of any row", ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void aClipTheServerDoesNotHaveIsNotPlayedAndStaysUnheard() {
        // The key "none/clip.aac" was never stored on the backend, so the download fails.
        IMMessage lost = receive("student11", MsgTypeEnum.audio, t0, new AudioAttachment("https://school.example/files/none/clip.aac", 3_000));
        MyFragmentActivity main = home();
        RecyclerView list = list(history(main).get());
        row(list, 0).findViewById(R.id.ll_msgyuyinlog).performClick();
        // Waits for the attachment to report the failed download before asserting.
        TestSupport.waitUntil(() -> lost.getAttachStatus() == AttachStatusEnum.fail);
        // An extra 100 ms lets anything posted after the failure run, so the empty player list is
        // a real result.
        TestSupport.advance(100);
        assertTrue(players.isEmpty());
        assertTrue("still unheard", shown(row(list, 0), R.id.tv_yuyinradius));
        // Only the single clip is stored, so index 0 is it; it stays unread because it never
        // played.
        assertEquals(MsgStatusEnum.unread, stored("student11").get(0).getStatus());
    }

    private void say(String content) {
        // Stamped with the wall-clock time rather than t0, so each call makes a newer message.
        IMMessage m = new IMMessage("student11", MsgTypeEnum.text, System.currentTimeMillis());
        m.setContent(content);
        msgs.receive(m);
    }

    private static String notified(NotificationManager manager) {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must exist, so every check in the test starts from an emptied
        // manager.
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedWithItsTextAndOpensTheMainScreen() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No activity is started yet, so the app is in the background when the message arrives.
        say("爸爸，我到学校了");
        assertEquals("爸爸，我到学校了", notified(manager));
        // Sending the notification's content intent must start the main screen.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        assertEquals(MyFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        manager.cancelAll();
        // setup() resumes the login screen, which puts an activity in front.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        say("在前台");
        assertTrue("a screen in front: no notification", shadowOf(manager).getAllNotifications().isEmpty());
        // Pausing and stopping the only screen returns the app to the background, and
        // notifications resume.
        login.pause().stop();
        say("放学了");
        assertEquals("放学了", notified(manager));
    }

    @Test
    public void kickedOutByALoginElsewhereClearsTheSessionAndOpensLoginWithTheMessage() {
        home();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // Clears toasts left by signing in, so the count below covers only the kick-out.
        ShadowToast.reset();
        NIMClient.getService(AuthService.class).kickOut();
        assertEquals("当前账号已在其他设备登录!", ShadowToast.getTextOfLatestToast());
        // Exactly one toast here and exactly one login start below: the kick-out is handled once.
        assertEquals(1, ShadowToast.shownToastCount());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Nothing else was started after the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        // Each default differs from the expected value ("x", 0, true), so these checks pass only
        // if the cleared values were actually written.
        assertEquals("", SPUtils.get(app, "token", "x"));
        assertEquals(-1, SPUtils.get(app, "studentid", 0));
        assertEquals("", SPUtils.get(app, "studentyxinAccId", "x"));
        assertEquals(false, SPUtils.get(app, "havelogin", true));

        // TestSupport.logIn signs in again over the cleared session.
        TestSupport.logIn();
        assertEquals("signing in again", StatusCode.LOGINED, NIMClient.getStatus());
    }

    @Test
    public void signingInAgainAfterAKickOutOpensTheMainScreenOnce() {
        home();
        NIMClient.getService(AuthService.class).kickOut();
        // Drops the login start the kick-out queued, so only starts caused by the button below are
        // counted.
        shadowOf(app).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_password)).setText("abc123456");
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishes once sign-in succeeds and it has started what comes next.
        TestSupport.waitUntil(login::isFinishing);
        int mains = 0;
        // Drains every recorded start and counts those for the main screen; a second start of it
        // would make the count 2.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(MyFragmentActivity.class.getName())) mains++;
        }
        assertEquals(1, mains);
    }

    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network at all; otherwise the network is connected with the
        // given type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells registered receivers to re-read the active network set above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receiver's work 100 ms of scheduler time to run.
        TestSupport.advance(100);
    }

    @Test
    public void aNetworkChangeRepublishesTheOnlineStateOnlyWhenSignedInOnANewLink() {
        List<Event> published = NIMClient.getService(EventSubscribeService.class).published;
        network(ConnectivityManager.TYPE_ETHERNET);
        // While signed out, a link change publishes nothing.
        assertTrue("not signed in", published.isEmpty());
        home();
        // Signing in publishes at least once. The last of those events reflects the ethernet link
        // set earlier, with net_state 0.
        int atLogin = published.size();
        assertTrue(atLogin > 0);
        assertEquals("{\"net_state\":0,\"online_state\":0}", published.get(atLogin - 1).getConfig());

        network(ConnectivityManager.TYPE_WIFI);
        // Moving to Wi-Fi while signed in publishes exactly one event, from parent1, with
        // net_state 1.
        assertEquals(atLogin + 1, published.size());
        Event event = published.get(atLogin);
        assertEquals("parent1", event.getPublisherAccount());
        assertEquals("{\"net_state\":1,\"online_state\":0}", event.getConfig());

        network(ConnectivityManager.TYPE_WIFI);
        network(null);
        // A repeated Wi-Fi broadcast and then losing the network both leave the count at one past
        // login.
        assertEquals("same link, then none: nothing new", atLogin + 1, published.size());
    }
}
