/*
 * Shows a live video stream from a P2P peer, with play/pause, recording, resolution choice and a
 * full-screen toggle, and a three-page list pager below the video. onCreate wires the buttons,
 * registers p2PEvent with the application-wide P2pAssembly, asks the peer for its state, starts
 * P2pService and shows a progress dialog the user cannot cancel. When the "onConnect" event
 * arrives, or onCreate finds the link already up, the pager is built and video starts
 * automatically. Commands to the peer go through P2pSendCommandHandler, which keeps at most one
 * pending message per code and can delay them. The peer's reported state drives the record and
 * resolution icons, and getResolution sets the aspect ratio used to resize the video on each
 * orientation change.
 */
package lorvero.weltarix.com.lorvero;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.ui.ProgressDialogBuilder;
import com.obletia.icongo.android.util.SPUtils;
import com.obletia.icongo.android.util.TimeUtils;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;
import com.obletia.share.oem.fragment.AlarmInfoFragment;
import com.obletia.share.oem.fragment.VideoTableFragment;
import com.obletia.ui.OperationDefinitionCallBack;
import com.obletia.ui.OperationDefinitionPopDialog;
import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pAssembly;
import com.weltarix.p2p.P2pCommandSender;
import com.weltarix.p2p.entity.AirConditionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends FragmentActivity implements OperationDefinitionCallBack {
    /**
     * True once startVideo has been requested and not yet stopped; updateUIByP2pState forces it
     * back to false whenever the link is down.
     */
    private boolean isVideoStart = false;
    /**
     * Flipped only by the full-screen button, where it decides which orientation the next tap
     * requests.
     */
    private boolean isLandscape = false;

    private LinearLayout ll_top_bar;
    private RelativeLayout rly_video;
    private ImageView recordView;
    private ImageView playView, img_resolution, iv_center_play;
    private ImageView fullScreenView;
    /**
     * Holds the view returned by p2pAssembly.getVideoWindow(); setPortraitLayout and
     * setLandscapeLayout resize it to keep the stream's aspect ratio.
     */
    private FrameLayout videoParenLayout;
    /**
     * The video view currently attached to videoParenLayout, or null; addVideoView compares
     * against it so the same view is not added twice.
     */
    private View wnd;
    private LinearLayout ll_record_time;
    private TextView tv_record_time;

    private ViewPager viewPager;
    private List<Fragment> fragments;

    private TextView tv_normal, tv_alarm, tv_alarm_info;
    private LinearLayout lay_video_list;
    /**
     * Read from the "devId" intent extra in initViews and passed to both VideoTableFragment pages
     * when the pager is built.
     */
    public String devId;
    /**
     * Drives the recording-time counter; it is non-null only between startTimer and stopTimer.
     */
    public Timer timer;
    private OperationDefinitionPopDialog mDefinitionPopDialog;
    private P2pAssembly p2pAssembly;

    private P2pSendCommandHandler p2PSendCommandHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗口为半透明格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setupActionBar();
        setContentView(R.layout.activity_video);
        // Created before any listener or the queryState call below, because all of them reach the
        // peer through this handler or its sender.
        p2PSendCommandHandler = new P2pSendCommandHandler();
        ll_top_bar = (LinearLayout) findViewById(R.id.ll_top_bar);
        lay_video_list = (LinearLayout) findViewById(R.id.lay_video_list);
        rly_video = (RelativeLayout) findViewById(R.id.rly_video);

        videoParenLayout = (FrameLayout) findViewById(R.id.linearLayout);

        playView = (ImageView) findViewById(R.id.playView);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the link is down, but updateUIByP2pState still runs
                // afterwards and keeps the buttons disabled in that case.
                if (p2pAssembly.isConnected()) {
                    if (isVideoStart) {
                        p2pAssembly.stopVideo();
                        isVideoStart = false;
                        playView.setImageResource(R.drawable.live_play);
                        iv_center_play.setVisibility(View.VISIBLE);
                    } else {
                        // The video window is attached before the stream starts; addVideoView does
                        // nothing if that window is already attached.
                        addVideoView();
                        p2pAssembly.startVideo();
                        isVideoStart = true;
                        playView.setImageResource(R.drawable.live_pause);
                        iv_center_play.setVisibility(View.GONE);
                    }
                }
                updateUIByP2pState();
            }
        });

        iv_center_play = (ImageView) findViewById(R.id.iv_center_play);
        iv_center_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as playView; both buttons change isVideoStart and the same two
                // icons, so any change to one must also be made to the other.
                if (p2pAssembly.isConnected()) {
                    if (isVideoStart) {
                        p2pAssembly.stopVideo();
                        isVideoStart = false;
                        playView.setImageResource(R.drawable.live_play);
                        iv_center_play.setVisibility(View.VISIBLE);
                    } else {
                        addVideoView();
                        p2pAssembly.startVideo();
                        isVideoStart = true;
                        playView.setImageResource(R.drawable.live_pause);
                        iv_center_play.setVisibility(View.GONE);
                    }
                }
                updateUIByP2pState();
            }
        });

        img_resolution = (ImageView) findViewById(R.id.img_resolution);
        img_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while video is running and no recording is in progress;
                // otherwise a toast explains why.
                if (isVideoStart) {
                    if (recordView.isSelected()) {
                        Toast.makeText(VideoActivity.this, "正在录像，分辨率不可切换", Toast.LENGTH_SHORT).show();
                    } else {
                        // This activity is passed as the OperationDefinitionCallBack, so the
                        // dialog's choices come back to onFHpControl, onHDControl and onSDControl,
                        // which dismiss this instance.
                        mDefinitionPopDialog = new OperationDefinitionPopDialog(VideoActivity.this, VideoActivity.this);
                        mDefinitionPopDialog.showAtLocation((View) findViewById(R.id.fragment_pager),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    Toast.makeText(VideoActivity.this, "未打开视频直播", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fullScreenView = (ImageView) findViewById(R.id.fullScreenView);
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the top bar and list visibility change here; the window flags and video
                // size are updated in onConfigurationChanged once the rotation takes effect.
                if (isLandscape) {
                    isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ll_top_bar.setVisibility(View.VISIBLE);
                    lay_video_list.setVisibility(View.VISIBLE);
                    fullScreenView.setImageResource(R.drawable.live_full_screen);
                } else {
                    isLandscape = true;
                    ll_top_bar.setVisibility(View.GONE);
                    lay_video_list.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenView.setImageResource(R.drawable.live_out_screen);
                }
            }
        });
        ll_record_time = (LinearLayout) findViewById(R.id.ll_record_time);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);

        recordView = (ImageView) findViewById(R.id.recordView);
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!p2pAssembly.isConnected()) {
                }
                // Recording requires running video; the selected state of recordView is what tells
                // a start tap from a stop tap.
                if (!isVideoStart) {
                    Toast.makeText(VideoActivity.this, "没有打开视频", Toast.LENGTH_SHORT).show();
                } else if (recordView.isSelected()) {
                    recordView.setSelected(false);
                    ll_record_time.setVisibility(View.GONE);
                    stopTimer();
                    // Cancelling a pending START means a quick start then stop sends only STOP: a
                    // tap at 0 ms queues START for 800 ms, a tap at 300 ms removes it and queues
                    // STOP for 200 ms, so only stopRecordVideo runs, at 500 ms.
                    p2PSendCommandHandler.removeMessages(P2pSendCommandHandler.START_RECORD);
                    p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.STOP_RECORD, 200);
                    recordView.setImageResource(R.drawable.live_record);
                } else {
                    recordView.setSelected(true);
                    ll_record_time.setVisibility(View.VISIBLE);
                    // The on-screen counter starts at once, even though the START command reaches
                    // the peer only after the 800 ms delay.
                    startTimer();
                    p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.START_RECORD, 800);
                    recordView.setImageResource(R.drawable.live_record_pause);
                }
            }
        });
        // The listeners above read p2pAssembly only when clicked, so assigning it here, after they
        // are set, is early enough.
        p2pAssembly = CairconApplication.getP2pAssembly();
        // Paired with unRegisterP2pEvent in onDestroy.
        p2pAssembly.registerP2pEvent(p2PEvent);
        // Asks for the peer's state directly, without going through the handler's message queue.
        p2PSendCommandHandler.sender.queryState();
        startService(new Intent(this, P2pService.class));
        // Only p2PEvent dismisses this, on "onConnect", "onDisconnected" or "onOffLine".
        ProgressDialogBuilder.showPorgressDialogNotCancel("Loading…", this);
        // Must run before the connected check below, since the onConnect branch passes devId to
        // the fragments and initEvents uses the tab labels set here.
        initViews();
        // Opened after the connect (serial entry): no onConnect comes, so set up for it now.
        if (p2pAssembly.isConnected()) {
            p2PEvent.onP2PSateChanged("onConnect");
        }
    }

    /**
     * Highlights tab 0 to match the pager's first page, reads devId, and makes the return button
     * finish the activity.
     */
    private void initViews() {
        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        tv_alarm_info = (TextView) findViewById(R.id.tv_alarm_info);
        tv_normal.setTextColor(Color.parseColor("#ffffff"));
        tv_normal.setBackgroundColor(Color.parseColor("#35a9d3"));
        tv_alarm.setTextColor(Color.parseColor("#35a9d3"));
        tv_alarm.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_alarm_info.setTextColor(Color.parseColor("#35a9d3"));
        tv_alarm_info.setBackgroundColor(Color.parseColor("#ffffff"));
        devId = getIntent().getStringExtra("devId");
        findViewById(R.id.imgbtn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called only from the onConnect branch, after viewPager is assigned; each tab label jumps to
     * its own page index.
     */
    private void initEvents() {
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tv_normal.setOnClickListener(new MyOnClickListener(0));
        tv_alarm.setOnClickListener(new MyOnClickListener(1));
        tv_alarm_info.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * Registered with p2pAssembly; every event first refreshes button state, and each "onConnect"
     * builds a fresh fragment list and adapter.
     */
    P2PEvent p2PEvent = new P2PEvent() {
        @Override
        public void onP2PSateChanged(String cmd) {
            updateUIByP2pState();
            if (cmd.equals("onConnect")) {
                updateUIByP2pState();
                setPortraitLayout();
                viewPager = (ViewPager) findViewById(R.id.fragment_pager);
                fragments = new ArrayList<Fragment>();
                // Pages are 0 normal videos, 1 alarm videos, 2 alarm info; timeHandler's 1002 case
                // casts the page to VideoTableFragment, which holds only for indices 0 and 1.
                fragments.add(new VideoTableFragment(P2pCommandSender.TYPE_VIDEO_NORMAL_QUERY, devId));
                fragments.add(new VideoTableFragment(P2pCommandSender.TYPE_VIDEO_ALARM_QUERY, devId));
                fragments.add(new AlarmInfoFragment());
                viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
                initEvents();
                // Starts the stream automatically on connect unless a play tap already started it.
                if (!isVideoStart) {
                    addVideoView();
                    p2pAssembly.startVideo();
                    isVideoStart = true;
                    playView.setImageResource(R.drawable.live_pause);
                    iv_center_play.setVisibility(View.GONE);
                }
                ProgressDialogBuilder.dismissPorgressDialog();
            }
            // Disconnect and offline events only dismiss the dialog and show a toast; the button
            // state was already refreshed at the top.
            if (cmd.equals("onDisconnected")) {
                ProgressDialogBuilder.dismissPorgressDialog();
                Toast.makeText(VideoActivity.this, "视频直播连接断线", Toast.LENGTH_SHORT).show();
            }
            if (cmd.equals("onOffLine")) {
                ProgressDialogBuilder.dismissPorgressDialog();
                Toast.makeText(VideoActivity.this, "视频直播连接失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAirConditionStateChanged(AirConditionState airConditionState) {
            if (airConditionState.isVideoRecording()) {
                recordView.setSelected(true);
                recordView.setImageResource(R.drawable.live_record_pause);
            } else {
                recordView.setSelected(false);
                recordView.setImageResource(R.drawable.live_record);
            }
            int[] resolution = airConditionState.getResolution();
            if (resolution[0] == 320) {
                img_resolution.setImageResource(R.drawable.live_sd);
            }
            if (resolution[0] == 640) {
                img_resolution.setImageResource(R.drawable.live_hd);
            }
            if (resolution[0] == 1280) {
                img_resolution.setImageResource(R.drawable.live_fh);
            }
        }
    };

    /**
     * Attaches the window only if init succeeded, the window is non-null and differs from wnd; a
     * second call with the same window does nothing. Nothing is removed here; removeVideoView
     * clears the container.
     */
    private void addVideoView() {
        View newWnd = p2pAssembly.getVideoWindow();
        if (p2pAssembly.isInitSuccess() && newWnd != null && wnd != newWnd) {
            wnd = newWnd;
            videoParenLayout.addView(wnd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoParenLayout.setVisibility(View.VISIBLE);
        }
    }

    // 根据P2P状态,刷新UI状态
    private void updateUIByP2pState() {
        // When disconnected, resets isVideoStart, drops the video view and disables both buttons;
        // when connected, enables them and copies the recording and playing flags into their
        // selected states.
        if (!p2pAssembly.isConnected()) {
            isVideoStart = false;
            removeVideoView();
            playView.setEnabled(false);
            recordView.setEnabled(false);
        } else {
            playView.setEnabled(true);
            recordView.setEnabled(true);
            AirConditionState airConditionState = CairconApplication.getP2pAssembly().getAirConditionState();
            recordView.setSelected(airConditionState.isVideoRecording());
            playView.setSelected(isVideoStart);
            Point r = getResolution();
            if ((r.x == 320 && r.y == 240))
                ;
            else if ((r.x == 640 && r.y == 480))
                ;
            else if ((r.x == 1280 && r.y == 720))
                ;
        }
    }

    /**
     * Clears every child of the container, not only wnd, and only when wnd is set.
     */
    private void removeVideoView() {
        if (wnd != null) {
            videoParenLayout.removeAllViews();
            wnd = null;
        }
    }

    /**
     * Reads [width, height] from the cached state and replaces each zero separately: {0, 720}
     * gives (640, 720). The layout methods divide by these values, and the defaults keep them
     * non-zero.
     */
    public Point getResolution() {
        AirConditionState state = CairconApplication.getP2pAssembly().getAirConditionState();
        Point p = new Point();
        p.x = state.getResolution()[0];
        p.y = state.getResolution()[1];
        p.x = p.x == 0 ? 640 : p.x;
        p.y = p.y == 0 ? 480 : p.y;
        return p;
    }

    /**
     * Runs on the main thread, where onCreate creates it. The three resolution codes also set the
     * matching icon when their message is handled, not when it is queued.
     */
    class P2pSendCommandHandler extends Handler {
        private static final int START_RECORD = 0;
        private static final int STOP_RECORD = 1;
        private static final int RESOLUTION_320_240 = 5;
        private static final int RESOLUTION_640_480 = 4;
        private static final int RESOLUTION_1280_720 = 3;

        final int STATE_CHANGED = 6;
        final int QUERY_STATE = 7;
        private P2pCommandSender sender;

        public P2pSendCommandHandler() {
            sender = CairconApplication.getP2pAssembly().getP2pCommandSender();
        }

        /**
         * Overloads, rather than overrides, Handler.sendMessage: it takes a message code and first
         * removes any pending message with the same code, so the last call wins.
         */
        public boolean sendMessage(int what) {
            removeMessages(what);
            return super.sendEmptyMessage(what);
        }

        /**
         * The delay restarts on each call. Different codes do not cancel each other, so picking HD
         * and then SD 300 ms later queues both, and the two changeResolution calls run in that
         * order, at 800 ms and 1100 ms.
         */
        public boolean sendMessage(int what, long delayMillis) {
            removeMessages(what);
            return super.sendEmptyMessageDelayed(what, delayMillis);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case START_RECORD:
                    sender.startRecordVideo();
                    break;
                case STOP_RECORD:
                    sender.stopRecordVideo();
                    break;
                case RESOLUTION_320_240:
                    sender.changeResolution(320, 240);
                    img_resolution.setImageResource(R.drawable.live_sd);
                    break;
                case RESOLUTION_640_480:
                    sender.changeResolution(640, 480);
                    img_resolution.setImageResource(R.drawable.live_hd);
                    break;
                case RESOLUTION_1280_720:
                    sender.changeResolution(1280, 720);
                    img_resolution.setImageResource(R.drawable.live_fh);
                    break;
                // Sends the whole cached AirConditionState back to the peer, while QUERY_STATE
                // only asks for it.
                case STATE_CHANGED:
                    sender.changeAirconditionState(CairconApplication.getP2pAssembly().getAirConditionState());
                    break;
                case QUERY_STATE:
                    sender.queryState();
                    break;
            }
        }
    }

    /**
     * Created on the main thread, so the Timer thread's 1001 ticks update the text view there.
     * 1002 asks the list page at index msg.arg1 to reload its files.
     */
    public Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    tv_record_time.setText(TimeUtils.secToTime((int) step));
                    break;
                case 1002:
                    int currentItem = msg.arg1;
                    VideoTableFragment item = (VideoTableFragment) fragments.get(currentItem);
                    item.refreshVideoFileByP2p();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Seconds counted since startTimer; it is incremented on the Timer thread and read on the main
     * thread.
     */
    private long step;

    private void setupActionBar() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Language is reapplied first. If recording is still on, any pending START is dropped and STOP
     * is posted with no delay, so it runs on a later pass of the main looper. After that the
     * stream stops, the event is unregistered, the view is removed and the service stops.
     */
    @Override
    public void onDestroy() {
        switchLanguage();
        stopTimer();
        if (recordView.isSelected()) {
            p2PSendCommandHandler.removeMessages(P2pSendCommandHandler.START_RECORD);
            p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.STOP_RECORD, 0);
        }
        super.onDestroy();
        p2pAssembly.stopVideo();
        CairconApplication.getP2pAssembly().unRegisterP2pEvent(p2PEvent);
        removeVideoView();
        stopService(new Intent(this, P2pService.class));
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        boolean result;
        // The home action closes the activity; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape swaps the force-not-fullscreen flag for fullscreen and fits the video to the
        // screen height; portrait does the reverse.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setLandscapeLayout();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setPortraitLayout();
        }
    }

    /**
     * Video height equals screen height and its width keeps the stream ratio, with integer
     * division: a 1920x1080 screen at 640x480 gives 1080 * 640 / 480 = 1440 wide. The outer layout
     * takes the whole screen.
     */
    private void setLandscapeLayout() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        fullScreenView.setSelected(true);
        Point r = getResolution();
        int videoHeight = size.y;
        int videoWidth = videoHeight * r.x / r.y;
        videoParenLayout.getLayoutParams().width = videoWidth;
        videoParenLayout.getLayoutParams().height = videoHeight;
        videoParenLayout.setLayoutParams(videoParenLayout.getLayoutParams());
        rly_video.getLayoutParams().width = size.x;
        rly_video.getLayoutParams().height = size.y;
        rly_video.setLayoutParams(rly_video.getLayoutParams());
    }

    /**
     * Video spans the screen width, and its height is width * r.y / r.x, truncated: a 1080-wide
     * screen at 1280x720 gives 1080 * 720 / 1280 = 607. The outer layout gets the same size, and
     * the onConnect branch also calls this method.
     */
    private void setPortraitLayout() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Point r = getResolution();
        fullScreenView.setSelected(false);
        videoParenLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParenLayout.getLayoutParams().height = size.x * r.y / r.x;
        videoParenLayout.setLayoutParams(videoParenLayout.getLayoutParams());
        rly_video.getLayoutParams().width = size.x;
        rly_video.getLayoutParams().height = size.x * r.y / r.x;
        rly_video.setLayoutParams(rly_video.getLayoutParams());
    }

    /**
     * Queues a 1280x720 change 800 ms after the pick; a second FH pick within that time restarts
     * the delay instead of sending twice.
     */
    @Override
    public void onFHpControl() {
        mDefinitionPopDialog.dismiss();
        p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.RESOLUTION_1280_720, 800);
    }

    @Override
    public void onHDControl() {
        mDefinitionPopDialog.dismiss();
        // Same pattern for 640x480.
        p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.RESOLUTION_640_480, 800);
    }

    @Override
    public void onSDControl() {
        mDefinitionPopDialog.dismiss();
        // Same pattern for 320x240.
        p2PSendCommandHandler.sendMessage(P2pSendCommandHandler.RESOLUTION_320_240, 800);

    }

    /**
     * getCount returns 0 for a null list, so the null branch in getItem is never reached through
     * the pager; the pages have no titles.
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList == null || fragmentList.size() == 0 ? null
                    : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * The selected tab gets white text on a blue background and the other two get blue on
         * white; indices outside 0 to 2 change nothing.
         */
        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                tv_normal.setTextColor(Color.parseColor("#ffffff"));
                tv_normal.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_alarm.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 1) {
                tv_alarm.setTextColor(Color.parseColor("#ffffff"));
                tv_alarm.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_normal.setTextColor(Color.parseColor("#35a9d3"));
                tv_normal.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 2) {
                tv_alarm_info.setTextColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_normal.setTextColor(Color.parseColor("#35a9d3"));
                tv_normal.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int pageIndex) {
            index = pageIndex;
        }

        @Override
        public void onClick(View v) {
            // Uses the same coloring as onPageSelected; setCurrentItem below also fires
            // onPageSelected when the page actually changes, which applies the same colors again.
            if (index == 0) {
                tv_normal.setTextColor(Color.parseColor("#ffffff"));
                tv_normal.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_alarm.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 1) {
                tv_alarm.setTextColor(Color.parseColor("#ffffff"));
                tv_alarm.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_normal.setTextColor(Color.parseColor("#35a9d3"));
                tv_normal.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (index == 2) {
                tv_alarm_info.setTextColor(Color.parseColor("#ffffff"));
                tv_alarm_info.setBackgroundColor(Color.parseColor("#35a9d3"));
                tv_normal.setTextColor(Color.parseColor("#35a9d3"));
                tv_normal.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_alarm.setTextColor(Color.parseColor("#35a9d3"));
                tv_alarm.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Cancels any running timer so only one counts, then resets step. The first tick fires at
     * once, so the display shows 1 immediately and about 3 after two seconds.
     */
    public void startTimer() {
        stopTimer();
        timer = new Timer();
        step = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                step++;
                Message message = new Message();
                message.what = 1001;
                timeHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Safe to call repeatedly; step keeps its last value until the next startTimer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Uses the "language" preference; when it is missing or holds the "null" default, the
     * app_locate resource is stored and used instead. Codes starting with "en" map to English and
     * "it" to Italian, and anything else falls back to simplified Chinese. The shared Resources
     * configuration is updated in place.
     */
    protected void switchLanguage() {
        String res_language = getString(R.string.app_locate);
        String str_language = (String) SPUtils.get(this, "language", "null");
        if (str_language == null
                || (str_language != null && str_language.equals("null"))) {
            SPUtils.put(VideoActivity.this, "language", res_language);
        } else {
            res_language = str_language;
        }
        Locale language;
        if (res_language.startsWith("en"))
            language = Locale.ENGLISH;
        else if (res_language.startsWith("it"))
            language = Locale.ITALIAN;
        else
            language = Locale.SIMPLIFIED_CHINESE;
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = language;
        resources.updateConfiguration(config, dm);
    }

}
