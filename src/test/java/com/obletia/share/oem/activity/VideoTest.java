/*
 * Drives the camera feature end to end: serial entry, P2pService, VideoActivity with its three
 * pages (normal clips, alarm clips, alarm records) and the local player. All of it runs against
 * the fake device behind pgLibLive and P2pAssembly. openBySerial is the usual entry point.
 * Robolectric only records started services and activities, so it builds P2pService and
 * VideoActivity by hand from the intents the entry screen asked for. The service and the activity
 * controller are kept in fields so tests can destroy, recreate, rotate or leave the screen, and
 * stopService can end the service afterwards. Device-side files sit under the cache dir, downloads
 * under the files dir.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peergine.android.live.pgLibLive;
import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pAssembly;
import com.weltarix.p2p.entity.AirConditionState;
import com.weltarix.p2p.entity.FileInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import lorvero.weltarix.com.lorvero.P2pService;
import lorvero.weltarix.com.lorvero.VideoActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

/** The camera over P2P (Peergine stand-in), its video files and the alarm records. */
public class VideoTest extends ControlTestBase {
    /**
     * Set by openBySerial or a test. A test that destroys the service itself sets this back to
     * null.
     */
    private ServiceController<P2pService> service;
    /**
     * Kept so tests can drive the live screen's lifecycle: recreate, configurationChange, pause,
     * stop and destroy.
     */
    private ActivityController<VideoActivity> videoController;

    @After
    public void stopService() {
        // The null check covers tests that never started the service and tests that already
        // destroyed it.
        if (service != null) service.destroy(); // its timer thread
    }

    /** ActivityRuiweiEntry (CloudControlActivity's video button): serial, connect, P2pService, VideoActivity. */
    private VideoActivity openBySerial(String devId) {
        ActivityRuiweiEntry entry = Robolectric.buildActivity(ActivityRuiweiEntry.class).setup().get();
        type(entry, R.id.et_sn, devId);
        // Finds the connect button by its visible text. performClick is true only if a listener
        // ran.
        assertTrue(buttonWithText(entry.findViewById(android.R.id.content), entry.getString(R.string.btn_connect)).performClick());
        Intent started = shadowOf(entry).getNextStartedService();
        assertEquals(P2pService.class.getName(), started.getComponent().getClassName());
        // create() runs the service's onCreate, which a recorded startService alone would not do.
        service = Robolectric.buildService(P2pService.class, started).create();
        waitFor("VideoActivity", () -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // A second started activity would be a duplicate live screen, so none may follow.
        assertNull("one live screen", shadowOf(entry).getNextStartedActivity());
        videoController = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = videoController.get();
        // Runs the tasks posted to the main looper so the screen finishes its setup before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    /**
     * Searches the view tree depth first for a Button whose text equals text exactly. Returns the
     * first match, or null if there is none.
     */
    private static View buttonWithText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Fragment page(VideoActivity video, int index) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The lookup
        // is null until the pager has created that page.
        return video.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_pager + ":" + index);
    }

    private static PullToRefreshListView listOf(Fragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.lv_video_play);
    }

    /** The rows' texts, header and footer left out. */
    private static List<String> rows(PullToRefreshListView list, int textId) {
        ListView lv = list.getRefreshableView();
        List<String> texts = new ArrayList<>();
        // Skips index 0 (header) and the last index (footer). For example, an adapter count of 3
        // yields only index 1.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullDown(PullToRefreshListView list) {
        // All four events share down time t and are 20 ms apart. The finger moves from y 10 to 400
        // and is released there, which is expected to start a refresh.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Arguments are downTime, eventTime, action, x, y and metaState; x stays at 50.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
            list.dispatchTouchEvent(e);
            // Each event goes back to the pool after it has been dispatched.
            e.recycle();
        }
    }

    private File deviceDir(String devId, String type) {
        // For example, deviceDir("AC0001", "video_normal") is pg-device/AC0001/video_normal under
        // the cache dir.
        return new File(app.getCacheDir(), "pg-device/" + devId + "/" + type);
    }

    /** Serial entry -> P2pService -> VideoActivity live; resolution through the pop-up; recording on the device. */
    @Test
    public void serialEntryConnectsLiveViewResolutionAndRecording() {
        VideoActivity video = openBySerial("AC0001");
        P2pAssembly p2p = CairconApplication.getP2pAssembly();
        assertTrue(p2p.isConnected());
        assertEquals("AC0001", video.devId);
        // One child in the frame means the live window is attached.
        assertEquals("the live window shows", 1, ((FrameLayout) video.findViewById(R.id.linearLayout)).getChildCount());
        assertEquals(View.GONE, video.findViewById(R.id.iv_center_play).getVisibility());
        assertNotNull("the video lists are built", page(video, 0));
        assertFalse("no more Loading", ShadowDialog.getLatestDialog().isShowing());

        click(video, R.id.img_resolution);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // text1 is the first choice, which is expected to set 1280x720 on the device.
        assertTrue(pop.getContentView().findViewById(R.id.text1).performClick());
        assertFalse(pop.isShowing());
        advance(800);
        waitFor("1280x720 on the device", () -> p2p.getAirConditionState().getResolution()[0] == 1280);
        assertEquals(720, p2p.getAirConditionState().getResolution()[1]);

        click(video, R.id.recordView);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_record_time).getVisibility());
        advance(800);
        waitFor("recording on the device", () -> p2p.getAirConditionState().isVideoRecording());
        click(video, R.id.recordView);
        advance(200);
        waitFor("recording stopped", () -> !p2p.getAirConditionState().isVideoRecording());
        // Stopping the recording must leave exactly one clip in the device's normal video folder.
        assertEquals("the device stored the clip", 1, deviceDir("AC0001", "video_normal").list().length);
    }

    /**
     * The drawer's AC_EX_SPZB item (ControlNavActivity.gotoLiveVideo): the device is set, the live screen opens and
     * starts P2pService itself, then builds its lists when the connect comes.
     */
    @Test
    public void liveScreenOpenedBeforeTheConnectSetsUpOnConnect() {
        ControlNavActivity nav = control("AC0001");
        drawerItem(nav, "AC_EX_SPZB");
        VideoActivity video = next(nav, VideoActivity.class);
        // The pages are built only once the connection is made, so none exist yet.
        assertNull(page(video, 0));
        // The service is started from the request VideoActivity made itself, not from an entry
        // screen.
        service = Robolectric.buildService(P2pService.class, shadowOf(video).getNextStartedService()).create();
        waitFor("the lists", () -> page(video, 1) != null);
        assertEquals(1, ((FrameLayout) video.findViewById(R.id.linearLayout)).getChildCount());
    }

    /** An alarm clip appears in the alarm list (not the normal one) on pull down, downloads with progress, plays locally. */
    @Test
    public void alarmClipListedOnPullDownloadedWithProgressAndPlayed() {
        VideoActivity video = openBySerial("AC0001");
        click(video, R.id.tv_alarm);
        // Lets the tab switch settle before the pages are read.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView normal = listOf(page(video, 0));
        PullToRefreshListView alarm = listOf(page(video, 1));
        assertTrue(rows(alarm, R.id.text_data).isEmpty());

        // deviceAlarm returns the clip's file name. The part after the first underscore is what
        // the row shows.
        String clip = pgLibLive.deviceAlarm(app, "AC0001", 2);
        pullDown(alarm);
        // Refreshing right after release shows that the pull itself triggered the reload.
        assertTrue(alarm.isRefreshing());
        waitFor("the refreshed list", () -> !alarm.isRefreshing());
        String stamp = clip.split("_")[1];
        assertEquals(List.of(stamp), rows(alarm, R.id.text_data));
        assertTrue(rows(normal, R.id.text_data).isEmpty());

        ListView lv = alarm.getRefreshableView();
        View row = lv.getAdapter().getView(1, null, lv);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
        assertFalse("nothing to play yet", row.findViewById(R.id.video_play).isEnabled());
        assertTrue(row.findViewById(R.id.download).performClick());
        // Runs main-looper tasks one at a time, at most 200, until progress leaves 0, so the bar
        // is caught part way. idle() would run the download to its end.
        for (int i = 0; i < 200 && bar.getProgress() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue("part way: " + bar.getProgress(), bar.getProgress() < 100);
        waitFor("the download", () -> !CairconApplication.getP2pAssembly().isFileDownloading());

        // The row is rebuilt because the earlier view no longer reflects the finished download.
        row = lv.getAdapter().getView(1, null, lv);
        assertTrue(row.findViewById(R.id.video_play).isEnabled());
        assertTrue(row.findViewById(R.id.video_play).performClick());
        Intent play = shadowOf(video).getNextStartedActivity();
        String path = play.getStringExtra("videoPath");
        // The downloaded file must have the same length as the clip on the device.
        assertEquals(new File(deviceDir("AC0001", "video_alarm"), clip).length(), new File(path).length());
        LocalVideoActivity local = Robolectric.buildActivity(LocalVideoActivity.class, play).setup().get();
        VideoView view = (VideoView) local.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    /** The alarm records tab lists the device's records (50021); reading one acknowledges it (50020) for that device. */
    @Test
    public void alarmRecordReadIsAcknowledgedForTheDevice() throws Exception {
        LoginPageActivity login = startApp();
        type(login, R.id.et_account, "demo");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(app.getLogin());
        // The login step is needed because the alarm records are loaded for a logged-in account.
        shadowOf(login).getNextStartedActivity(); // the main screen: not needed here

        VideoActivity video = openBySerial("AC0002");
        click(video, R.id.tv_alarm_info);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView records = listOf(page(video, 2));
        // A count of 4 is the header, two records and the footer.
        waitFor("the records", () -> records.getRefreshableView().getAdapter().getCount() == 4);
        assertEquals(List.of("Filter blocked: please clean the filter", "Refrigerant low: please call the service"),
                rows(records, R.id.tv_content));

        ListView lv = records.getRefreshableView();
        // Position 1 is the first record; the id passed is 0.
        lv.performItemClick(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filter blocked: please clean the filter", shadowOf(dialog).getMessage().toString());
        // The negative button is the one expected to acknowledge the record, setting the first
        // alarm's status to 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("acknowledged", () -> cloud.unit("AC0002").optJSONArray("alarms").optJSONObject(0).optInt("status") == 1);
        // Once the list reloads, the record's unread mark (iv_dian) is hidden.
        waitFor("the list reloaded", () -> lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_dian).getVisibility() == View.INVISIBLE);
    }

    /** Live view, resolution and recording are refused with a message when they can't run. */
    @Test
    public void resolutionRefusedWhenNotLiveOrWhileRecording() {
        VideoActivity video = openBySerial("AC0001");
        // Recording is started first, so the resolution button meets the "recording" refusal.
        click(video, R.id.recordView);
        click(video, R.id.img_resolution);
        assertEquals("正在录像，分辨率不可切换", ShadowToast.getTextOfLatestToast());
        click(video, R.id.recordView);
        // playView stops the live view, shown by the centre play icon, so both the resolution and
        // record buttons are then refused.
        click(video, R.id.playView);
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_center_play).getVisibility());
        click(video, R.id.img_resolution);
        assertEquals("未打开视频直播", ShadowToast.getTextOfLatestToast());
        click(video, R.id.recordView);
        assertEquals("没有打开视频", ShadowToast.getTextOfLatestToast());
    }

    /** A second download while one runs is refused; the first goes on. */
    @Test
    public void secondDownloadRefusedWhileOneRuns() {
        // Two alarm clips exist before the screen opens, so the alarm list is filled without a
        // pull.
        pgLibLive.deviceAlarm(app, "AC0001", 4);
        pgLibLive.deviceAlarm(app, "AC0001", 4);
        VideoActivity video = openBySerial("AC0001");
        click(video, R.id.tv_alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = listOf(page(video, 1)).getRefreshableView();
        waitFor("two clips", () -> lv.getAdapter().getCount() == 4);
        assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.download).performClick());
        // The second download is tapped while the first still runs and is refused with a toast.
        assertTrue(lv.getAdapter().getView(2, null, lv).findViewById(R.id.download).performClick());
        assertEquals("无法同时下载视频", ShadowToast.getTextOfLatestToast());
        waitFor("the first download", () -> !CairconApplication.getP2pAssembly().isFileDownloading());
        // Downloads go under videos/<hash of the serial with any minus sign removed>/video_alarm.
        // String.hashCode can be negative, and replace drops the sign. One file proves the second
        // download never ran.
        String dir = "videos/" + String.valueOf("AC0001".hashCode()).replace("-", "") + "/video_alarm";
        assertEquals(1, new File(app.getFilesDir(), dir).list().length);
    }

    /** A pull while the camera's link is down says so and folds its spinner away. */
    @Test
    public void pullWhileNotConnectedEndsTheSpinner() {
        VideoActivity video = openBySerial("AC0001");
        PullToRefreshListView normal = listOf(page(video, 0));
        service.destroy(); // the link goes down
        // Cleared so the @After method does not destroy the service a second time.
        service = null;
        assertFalse(CairconApplication.getP2pAssembly().isConnected());
        pullDown(normal);
        assertEquals("设备未连接成功!", ShadowToast.getTextOfLatestToast());
        // The spinner must be folded away even though no refresh could run.
        assertFalse(normal.isRefreshing());
    }

    /** A download breaks off with the session, the link comes back (the lists are set up again), then the user leaves. */
    @Test
    public void leavingAfterADownloadBrokeOffAndTheLinkCameBack() {
        VideoActivity video = openBySerial("AC0001");
        P2pAssembly p2p = CairconApplication.getP2pAssembly();
        click(video, R.id.recordView);
        advance(800);
        waitFor("recording", () -> p2p.getAirConditionState().isVideoRecording());
        click(video, R.id.recordView);
        advance(200);
        waitFor("recording stopped", () -> !p2p.getAirConditionState().isVideoRecording());
        PullToRefreshListView normal = listOf(page(video, 0));
        pullDown(normal);
        waitFor("the clip listed", () -> !normal.isRefreshing());
        ListView lv = normal.getRefreshableView();
        assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.download).performClick());
        p2p.liveStop(); // the session ends during the download
        // showedToast matches any toast shown so far, not only the latest one.
        waitFor("the break", () -> ShadowToast.showedToast("文件下载中断!"));
        // A different list instance shows that the pages were built again after the reconnect.
        waitFor("the link back", () -> p2p.isConnected() && listOf(page(video, 0)) != normal);
        // Leaving runs pause, stop and destroy in order; the test passes if none of them throws.
        videoController.pause().stop().destroy();
    }

    /** The system rebuilds the live screen (as after a process restore): its lists come back for the same device. */
    @Test
    public void rebuiltScreenGetsItsListsBack() {
        pgLibLive.deviceAlarm(app, "AC0001", 2);
        openBySerial("AC0001");
        // recreate destroys the activity and builds a new one, as the system would. get() then
        // returns the new instance.
        videoController.recreate();
        VideoActivity video = videoController.get();
        shadowOf(Looper.getMainLooper()).idle();
        click(video, R.id.tv_alarm);
        PullToRefreshListView alarm = listOf(page(video, 1));
        pullDown(alarm);
        waitFor("the refreshed list", () -> !alarm.isRefreshing());
        // The rebuilt screen must still reach the same device and list its one alarm clip.
        assertEquals(1, rows(alarm, R.id.text_data).size());
    }

    /** The live screen keeps its lists across a rotation (manifest configChanges) and fills the landscape screen. */
    @Test
    public void rotationKeepsTheLists() {
        VideoActivity video = openBySerial("AC0001");
        Fragment normal = page(video, 0);
        // Full screen hides the video lists.
        click(video, R.id.fullScreenView);
        assertEquals(View.GONE, video.findViewById(R.id.lay_video_list).getVisibility());
        Configuration land = new Configuration(video.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same instance when the manifest declares configChanges,
        // and recreates it otherwise. The assertSame checks catch a rebuild.
        videoController.configurationChange(land);
        assertSame(video, videoController.get());
        assertSame(normal, page(video, 0));
        // The full-screen button must still be selected after the rotation.
        assertTrue(video.findViewById(R.id.fullScreenView).isSelected());
    }

    /** The device's replies reach the listeners by kind: alarm, state, file list, delete result, error. */
    @Test
    public void deviceRepliesReachListenersByKind() {
        openBySerial("AC0001");
        P2pAssembly p2p = CairconApplication.getP2pAssembly();
        List<String> seen = new ArrayList<>();
        // Records each callback in the order it arrives, so the final list checks both the kinds
        // of replies and their order.
        p2p.registerP2pEvent(new P2PEvent() {
            @Override public void onP2PSateChanged(String state) { seen.add(state); }
            @Override public void onAirConditionStateChanged(AirConditionState s) { seen.add("state " + s.getResolution()[0]); }
            @Override public void onFileInfo(List<FileInfo> files) { seen.add("files " + files.size()); }
            @Override public void onError(String type, String desc) { seen.add("error " + type + " " + desc); }
            @Override public void onDeleteFileResult(boolean ok, String file, String msg) { seen.add("delete " + ok); }
            @Override public void onAlarm() { seen.add("alarm"); }
            @Override public void onAlarmFinish() { seen.add("alarm finish"); }
        });
        pgLibLive.deviceAlarm(app, "AC0001", 1);
        p2p.getP2pCommandSender().queryState();
        p2p.getP2pCommandSender().fileQuery(10, 0, "video_all");
        p2p.getP2pCommandSender().fileDelete("nope.mp4");
        // True means the command was sent. The device still answers it with an error reply.
        assertTrue(p2p.getP2pCommandSender().changeResolution(0, 0));
        // Delivers the replies posted to the main looper before the recorded list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The state reply still shows width 640 because the 0x0 change is refused, and the refusal
        // arrives last as an error.
        assertEquals(List.of("alarm", "alarm finish", "state 640", "files 1", "delete false", "error bad_command change_resolution?width=0&height=0: width and height must be positive"), seen);
    }
}
