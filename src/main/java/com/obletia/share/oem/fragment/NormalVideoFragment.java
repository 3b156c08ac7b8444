/*
 * Keeps the list of one video type from one device in step with the device and the download
 * folder, with no list view attached. onCreateView reads the type and device id from the
 * arguments, builds a VideoFileManager from them and registers p2pEvent. The first onResume merges
 * the downloaded file names and sends a file query. Replies are merged in onFileInfo. Progress,
 * abort and finish callbacks update the one tracked downloadingVideoFile. onDestroyView
 * unregisters the callback that onCreateView registered.
 */
package com.obletia.share.oem.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import lorvero.weltarix.com.lorvero.VideoActivity;
import lorvero.weltarix.com.lorvero.video_list.VideoFile;
import lorvero.weltarix.com.lorvero.video_list.VideoFileManager;

import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;
import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pCommandSender;
import com.weltarix.p2p.entity.FileInfo;
import com.weltarix.utils.FileUtils;

import java.util.List;

public class NormalVideoFragment extends Fragment {

    private static final String ARG_DEVICE_ID = "device-id";



    private VideoActivity mActivity;
    private VideoFileManager videoFileManager;
    private final int LOAD_MORE_COUNT = 5;
    private final int REFRESH_COUNT = 100;
    private String videoType = P2pCommandSender.TYPE_VIDEO_ALL_QUERY;

    // 运行文件指令工具类
    private P2pCommandSender p2pCommandSender;
    /**
     * The file the P2P callbacks are updating, or null when none is tracked; onFileProgress starts
     * tracking it, and abort and finish clear it.
     */
    private VideoFile downloadingVideoFile;
    /**
     * Lets onResume do the local merge and remote query once per instance rather than on every
     * return to the foreground.
     */
    private boolean firstResume = true;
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
    public NormalVideoFragment() {
    }

    /**
     * Values go into the fields and into the arguments bundle; onCreateView reads them back from
     * the bundle, so a fragment rebuilt through the no-argument constructor still gets them.
     */
    public NormalVideoFragment(String videoType,String devId) {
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
        View view = inflater.inflate(R.layout.fragment_video_table, container, false);
        mActivity = (VideoActivity) getActivity();
        // Needs arguments to have been set; without them getArguments() returns null and this line
        // throws.
        videoType = getArguments().getString(ARG_VIDEO_TYPE);
        deviceId = getArguments().getString(ARG_DEVICE_ID);
        view.getContext();
        videoFileManager = new VideoFileManager(mActivity, deviceId, videoType);
        Log.e("Lee", videoFileManager.getVideoFileList().toString());

        p2pCommandSender = CairconApplication.getP2pAssembly().getP2pCommandSender();
        // Registered only after videoFileManager exists, because every file callback reads it.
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
            // Progress for a path the manager does not know is ignored. Example: while A is
            // tracked, progress for B resets A to state 0, B becomes tracked, and B gets the
            // reported total and downloaded byte counts.
            VideoFile videoFile = videoFileManager.findFileByPath(path);
            if (videoFile != null) {
                if (downloadingVideoFile == null) {
                    downloadingVideoFile = videoFile;
                } else if (downloadingVideoFile != videoFile) {
                    // 另一个文件开始传输，重置之前文件的下载状态
                    int index = videoFileManager.indexOf(downloadingVideoFile);
                    downloadingVideoFile.setDownloadState(0);
                    downloadingVideoFile = videoFile;
                }
                downloadingVideoFile.setTotalBytes(total);
                downloadingVideoFile.setDownloadBytes(downloadBytes);
                downloadingVideoFile.setLocalPathByDir(videoFileManager.getDownloadDirectory());

            }
        }

        @Override
        public void onFileAbort() {
            // Does nothing unless a file is tracked; the state goes back to 0 only if the manager
            // still lists the file, but tracking is cleared either way.
            if (downloadingVideoFile != null) {
                int index = videoFileManager.indexOf(downloadingVideoFile);
                if (index >= 0) {
                    downloadingVideoFile.setDownloadState(0);
                }
                downloadingVideoFile = null;
                showToast("文件下载中断!");
            }
        }

        @Override
        public void onFileFinish() {
            // Sets state 2 and the local path only while the manager still lists the file, then
            // stops tracking so the next progress event starts afresh.
            if (downloadingVideoFile != null) {
                int index = videoFileManager.indexOf(downloadingVideoFile);
                if (index >= 0) {
                    downloadingVideoFile.setDownloadState(2);
                    downloadingVideoFile.setLocalPathByDir(videoFileManager.getDownloadDirectory());
                }
                downloadingVideoFile = null;
            }
        }

        @Override
        public void onFileInfo(List<FileInfo> fileInfoList) {
            // Only the first entry's type is checked, so a list whose first item has another type
            // is dropped whole, and an empty list skips the check and goes to the merge.
            if (fileInfoList.size() > 0) {
                FileInfo fileInfo = fileInfoList.get(0);
                if (!fileInfo.getType().equals(videoType)) {
                    // 如果不是设置的视频类型，不处理
                    return;
                }
            }

            videoFileManager.mergeP2pFiles(fileInfoList);
            Log.e("Lee", videoFileManager.getVideoFileList().toString());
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

    /**
     * 使用P2P接口从设备中获取视频
     */
    private void refreshVideoFileByP2p() {
        // When not connected, only a toast is shown; otherwise the query passes REFRESH_COUNT, 0
        // and this type, and the list changes later in onFileInfo.
        if (!CairconApplication.getP2pAssembly().isConnected()) {
            showToast("设备未连接成功!");
        } else {
            p2pCommandSender.fileQuery(REFRESH_COUNT, 0, videoType);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }

            }, 50 * 1000);
        }
    }

    /**
     * Depends on mActivity, which onCreateView sets, so it must not run before the view is
     * created.
     */
    public void showToast(String toastText) {
        Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
    }
}
