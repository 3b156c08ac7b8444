/*
 * Shows one device's videos of one type in a pull-to-refresh list and drives downloading,
 * stopping, deleting and playing them. onCreateView builds a VideoFileManager from the arguments
 * and hands its list to a VideoListViewAdapter. It wires row actions to the P2P assembly and
 * registers p2pEvent. A pull or the first onResume sends a file query, and onFileInfo merges the
 * reply, refreshes the adapter and ends the spinner. Row actions and the P2P callbacks share
 * downloadingVideoFile and currentDownloadingPosition: a download request sets them, stop and
 * finish reset them, and onDestroy reads them to stop a transfer still running.
 */
package com.obletia.share.oem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import lorvero.weltarix.com.lorvero.VideoActivity;
import lorvero.weltarix.com.lorvero.video_list.VideoFile;
import lorvero.weltarix.com.lorvero.video_list.VideoFileManager;
import lorvero.weltarix.com.lorvero.video_list.VideoItemEventListener;

import com.obletia.icongo.android.ui.VideoListViewAdapter;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.LocalVideoActivity;
import com.obletia.share.oem.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pCommandSender;
import com.weltarix.p2p.entity.FileInfo;
import com.weltarix.utils.FileUtils;

import java.util.List;

public class VideoTableFragment extends Fragment {

    private static final String ARG_DEVICE_ID = "device-id";

    private VideoActivity mActivity;


    /**
     * Set in onCreateView; the refresh listener, onFileInfo and the not-connected branch all use
     * it to end the refresh spinner.
     */
    private PullToRefreshListView lv_video_play;
    private VideoFileManager videoFileManager;
    private VideoListViewAdapter mAdapter;
    private final int LOAD_MORE_COUNT = 5;
    private final int REFRESH_COUNT = 100;
    private String videoType = P2pCommandSender.TYPE_VIDEO_ALL_QUERY;

    // 运行文件指令工具类
    private P2pCommandSender p2pCommandSender;
    private VideoFile downloadingVideoFile;
    /**
     * Lets onResume do the local merge and remote query once per instance, not on each return to
     * the foreground.
     */
    private boolean firstResume = true;
    // 当前正在下载的列表位置，-1表示没有
    public int currentDownloadingPosition = -1;
    /**
     * 视频类型
     */
    private static final String ARG_VIDEO_TYPE = "video-type";
    private String deviceId;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initEvents();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {

    }

    private void initEvents() {

    }


    // The system recreates a fragment with this constructor and gives back the arguments set below.
    public VideoTableFragment() {
    }

    /**
     * Values go into the fields and the arguments bundle; onCreateView reads the bundle, so a
     * fragment rebuilt through the no-argument constructor still gets them.
     */
    public VideoTableFragment(String videoType,String devId) {
        this.videoType = videoType;
        deviceId=devId;
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_TYPE, videoType);
        args.putString(ARG_DEVICE_ID, devId);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_refresh_table, container, false);
        mActivity = (VideoActivity) getActivity();
        // Needs arguments to have been set; without them getArguments() returns null and this line
        // throws.
        videoType = getArguments().getString(ARG_VIDEO_TYPE);
        deviceId = getArguments().getString(ARG_DEVICE_ID);

        view.getContext();
        videoFileManager = new VideoFileManager(mActivity, deviceId, videoType);
        List<VideoFile> videoFileList = videoFileManager.getVideoFileList();

        lv_video_play = (PullToRefreshListView) view.findViewById(R.id.lv_video_play);

        mAdapter = new VideoListViewAdapter(mActivity, videoFileList);
        lv_video_play.setAdapter(mAdapter);
        // Only pulling down from the top of the list triggers onRefresh, which sends the same
        // query that the first resume does.
        lv_video_play.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_video_play.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshVideoFileByP2p();
            }
        });


        mAdapter.setItemEventListener(new VideoItemEventListener() {

            @Override
            public void onItemStartDownload(VideoFile videoFile,
                                            int itemViewPosition) {

                // The assembly allows one transfer at a time, so a second start is refused with a
                // toast and no state changes.
                if (CairconApplication.getP2pAssembly().isFileDownloading()) {
                    // 提醒当前无法同时下载，请稍后再试
                    showToast("无法同时下载视频");
                } else {
                    // Rejects null names, names containing / or \, and . or .., since the name is
                    // appended straight to the download directory below.
                    if (!isPlainFileName(videoFile.getFileName())) {
                        showToast("视频下载异常!!");
                        return;
                    }
                    // 获取设备文件夹下的路径
                    String savePath = videoFileManager.getDownloadDirectory()
                            + videoFile.getFileName();
                    int requestResult = CairconApplication.getP2pAssembly().requestGetFile(videoFile.getFileName(), savePath);
                    // Only a result of 0 starts tracking; any other value leaves the row unchanged
                    // and shows an error toast.
                    if (requestResult == 0) {
                        downloadingVideoFile = videoFile;
                        videoFile.setDownloadState(1);
                        // 更新总长度和下载大小
                        videoFile.setTotalBytes(0);
                        videoFile.setDownloadBytes(0);
                        mAdapter.updateDownloadState(videoFile, itemViewPosition);
                        currentDownloadingPosition = itemViewPosition;
                    } else {
                        showToast("视频下载异常!!");
                    }
                }

            }

            @Override
            public void onItemStopDownload(VideoFile videoFile,
                                           int itemViewPosition) {
                videoFile.setDownloadState(0);

                mAdapter.updateDownloadState(videoFile, itemViewPosition);

                // Tracking is cleared before cancelFile, so if cancelling leads to onFileAbort,
                // that callback finds nothing tracked and shows no toast.
                downloadingVideoFile = null;
                CairconApplication.getP2pAssembly().cancelFile();
                videoFile.setDownloadState(0);
                mAdapter.notifyDataSetChanged();
                // 暂停下载时，暂停设置为-1
                currentDownloadingPosition = -1;
            }

            /**
             * 删除本地文件
             */
            @Override
            public void onItemDeleteLocalFile(VideoFile videoFile, int itemViewPosition) {
                // The row is looked up by indexOf rather than itemViewPosition, so the update goes
                // to the file's current position in the manager's list.
                FileUtils.delete(videoFile.getLocalPath());
                videoFile.setDownloadState(0);
                // Adapter更新当前文件状态
                mAdapter.updateDownloadState(videoFile, videoFileManager.indexOf(videoFile));
            }

            @Override
            public void onItemPlayLocalFile(VideoFile videoFile,
                                            int itemViewPosition) {

                //播放本地视频
                Intent intent = new Intent(mActivity, LocalVideoActivity.class);
                Bundle bundle = new Bundle();
                // LocalVideoActivity receives the downloaded file's path under the key videoPath.
                bundle.putString("videoPath", videoFile.getLocalPath());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        p2pCommandSender = CairconApplication.getP2pAssembly().getP2pCommandSender();
        // Registered after the manager and adapter exist, because the callbacks use both.
        CairconApplication.getP2pAssembly().registerP2pEvent(p2pEvent);
        return view;
    }

    /**
     * P2P库回调
     */
    public P2PEvent p2pEvent = new P2PEvent() {

        @Override
        public void onP2PSateChanged(String deviceID) {

        }

        public void onFileProgress(String path, int total, int downloadBytes) {
            // Progress for an unknown path is ignored. Example: while A is tracked, progress for B
            // resets A to state 0 and redraws the list, B becomes tracked, and B's row shows the
            // new byte counts.
            VideoFile videoFile = videoFileManager.findFileByPath(path);
            if (videoFile != null) {
                if (downloadingVideoFile == null) {
                    downloadingVideoFile = videoFile;
                } else if (downloadingVideoFile != videoFile) {
                    // 另一个文件开始传输，重置之前文件的下载状态
                    int index = videoFileManager.indexOf(downloadingVideoFile);
                    downloadingVideoFile.setDownloadState(0);
                    mAdapter.notifyDataSetChanged();
                    downloadingVideoFile = videoFile;
                }
                downloadingVideoFile.setTotalBytes(total);
                downloadingVideoFile.setDownloadBytes(downloadBytes);
                downloadingVideoFile.setLocalPathByDir(videoFileManager.getDownloadDirectory());
                // The row index is found again on every event, so the progress goes to the file's
                // row even after a merge has moved it.
                mAdapter.updateProgress(downloadingVideoFile, videoFileManager.indexOf(downloadingVideoFile));
            }
        }

        @Override
        public void onFileAbort() {
            // Does nothing unless a file is tracked; the state is reset and the list redrawn only
            // if the manager still lists the file, and tracking is cleared either way.
            if (downloadingVideoFile != null) {
                int index = videoFileManager.indexOf(downloadingVideoFile);
                if (index >= 0) {
                    downloadingVideoFile.setDownloadState(0);
                    mAdapter.notifyDataSetChanged();
                }
                downloadingVideoFile = null;
                showToast("文件下载中断!");
            }
        }

        @Override
        public void onFileFinish() {
            // Sets state 2 and the local path for a file that is still listed, then clears both
            // tracking fields so onDestroy finds no transfer to stop.
            if (downloadingVideoFile != null) {
                int index = videoFileManager.indexOf(downloadingVideoFile);
                if (index >= 0) {
                    downloadingVideoFile.setDownloadState(2);
                    downloadingVideoFile.setLocalPathByDir(videoFileManager.getDownloadDirectory());
                    mAdapter.notifyDataSetChanged();
                }
                downloadingVideoFile = null;
                currentDownloadingPosition = -1;
            }
        }

        @Override
        public void onFileInfo(List<FileInfo> fileInfoList) {
            // Only the first entry's type is checked: a list that starts with another type is
            // dropped whole and the spinner keeps running, while an empty list skips the check and
            // is merged.
            if (fileInfoList.size() > 0) {
                FileInfo fileInfo = fileInfoList.get(0);
                if (!fileInfo.getType().equals(videoType)) {
                    // 如果不是设置的视频类型，不处理
                    return;
                }
            }

            videoFileManager.mergeP2pFiles(fileInfoList);
            Log.e("Lee", videoFileManager.getVideoFileList().toString());
            // The adapter is refreshed after the merge, and then the pull spinner is ended.
            mAdapter.refreshData();
            lv_video_play.onRefreshComplete();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Local names are merged before the query is sent, so downloaded files are already in the
        // list when device entries arrive.
        if (firstResume) {
            // 首次加载，加载本地文件
            List<String> localFileNames = FileUtils.list(videoFileManager
                    .getDownloadDirectory());
            videoFileManager.mergeLocalFiles(localFileNames);
            // 刷新远程视频到本地
            refreshVideoFileByP2p();
            firstResume = false;
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, which runs again for a new view.
        CairconApplication.getP2pAssembly().unRegisterP2pEvent(p2pEvent);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An active download is stopped through the same listener as the stop action, which
        // cancels the transfer and resets the file's state. The tracked file is stopped at its
        // current row, since a merge may have moved it from the position recorded at the start.
        if (currentDownloadingPosition != -1 && downloadingVideoFile != null) {
            VideoFile stopDownloadItem = downloadingVideoFile;
            mAdapter.getDownLoadItemEventListener().onItemStopDownload(stopDownloadItem, videoFileManager.indexOf(stopDownloadItem));
        }
    }

    /**
     * 使用P2P接口从设备中获取视频
     */
    public void refreshVideoFileByP2p() {
        if (!CairconApplication.getP2pAssembly().isConnected()) {
            showToast("设备未连接成功!");
            // No reply will come to end a pull's spinner.
            lv_video_play.onRefreshComplete();
        } else {
            // Passes REFRESH_COUNT and 0 with this type; the list changes later, when onFileInfo
            // is called.
            p2pCommandSender.fileQuery(REFRESH_COUNT, 0, videoType);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }

            }, 50 * 1000);
        }
    }

    public void showToast(String toastText) {
        Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * 文件名不能包含目录分隔符或指向上级目录
     */
    private static boolean isPlainFileName(String fileName) {
        // Examples: clip.mp4 passes; a/clip.mp4, a\clip.mp4, . , .. and null all fail.
        return fileName != null
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && !".".equals(fileName)
                && !"..".equals(fileName);
    }
}
