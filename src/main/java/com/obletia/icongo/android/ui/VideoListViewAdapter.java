/*
 * Shows a list of VideoFile entries in an adapter-backed list, with a name, a progress bar, a
 * download icon and a play icon on each row. getView inflates a row or reuses a recycled one,
 * keeps its child views in a VideoItemViewHolder stored as the view's tag, and links the bound
 * VideoFile back to that holder through VideoFile.setTag. Outside code can refresh a single row
 * with updateDownloadState(file, position) or updateProgress without rebinding the whole list;
 * each does so only while the holder still shows that position. Taps on the two icons go to the
 * VideoItemEventListener given to setItemEventListener.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorvero.weltarix.com.lorvero.video_list.VideoFile;
import lorvero.weltarix.com.lorvero.video_list.VideoItemEventListener;

import com.obletia.share.oem.activity.R;

import java.util.List;

public class VideoListViewAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    private Context mContext = null;
    /**
     * The caller's list is kept by reference, and getCount and getItem read it live, so any change
     * to it must be followed by refreshData; a null list makes getCount throw.
     */
    private List<VideoFile> videoFiles = null;
    private boolean noMoreData = false;

    private boolean isLoading = false;
    private boolean enableLoadMore = true;
    private VideoItemEventListener downLoadItemEventListener;

    public VideoListViewAdapter(Context context, List<VideoFile> videoFileList) {
        this.mContext = context;
        this.videoFiles = videoFileList;
        inflater = LayoutInflater.from(context);
    }

    public VideoItemEventListener getDownLoadItemEventListener() {
        return downLoadItemEventListener;
    }

    public void setItemEventListener(VideoItemEventListener listener) {
        this.downLoadItemEventListener = listener;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for the visible rows, which rebinds
     * every holder and relinks each VideoFile.
     */
    public void refreshData() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return videoFiles.get(position);
    }

    /**
     * The id is just the position, so an item's id changes when entries are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The position is copied into a final local so the click listeners can use it; each bind
        // installs new listeners that replace the old ones, so a recycled row reports its current
        // item and position.
        final int position=i;
        VideoItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(com.obletia.share.oem.activity.R.layout.recyclerview_item, null);
            holder = new VideoItemViewHolder();
            holder.textViewData = (TextView) convertView.findViewById(com.obletia.share.oem.activity.R.id.text_data);
            holder.progressBar=(ProgressBar)convertView.findViewById(com.obletia.share.oem.activity.R.id.progressBar);
            holder.downLoadView=(ImageView)convertView.findViewById(com.obletia.share.oem.activity.R.id.download);
            holder.videoPlayView=(ImageView)convertView.findViewById(com.obletia.share.oem.activity.R.id.video_play);
            // This position is what getAdapterPosition returns, and both public update methods
            // compare against it before touching the views.
            holder.position=position;
            convertView.setTag(holder);
        } else {
            holder = (VideoItemViewHolder) convertView.getTag();
            // When a row is reused for another position, the VideoFile it showed before still
            // holds this holder as its tag. Only this stored position tells the two apart.
            holder.position=position;
        }
        final VideoFile item=videoFiles.get(position);
        // This must run before updateDownloadState, which finds the views through the item's tag.
        item.setTag(holder);
        updateDownloadState(item);
        holder.textViewData.setText(item.getShowName());
        holder.videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downLoadItemEventListener!=null){
                    downLoadItemEventListener.onItemPlayLocalFile(item,position);
                }
            }
        });
        holder.downLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downLoadItemEventListener!=null){
                    // The icon is selected only in state 1 (downloading), so a tap then means stop
                    // and otherwise means start; in state 2 the icon is disabled, so taps do not
                    // reach this listener.
                    if(holder.downLoadView.isSelected()){
                        downLoadItemEventListener.onItemStopDownload(item,position);
                    }else{
                        downLoadItemEventListener.onItemStartDownload(item,position);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Example: a file shown at position 3 whose holder has since been reused for position 10 still
     * returns that holder from getTag, but 10 != 3, so nothing is redrawn.
     */
    public void updateDownloadState(VideoFile videoFile, int position) {
        VideoItemViewHolder holder=((VideoItemViewHolder)videoFile.getTag());
        if(holder!=null&&holder.getAdapterPosition()==position){
            updateDownloadState(videoFile);
        }
    }
    /**
     * Any state other than 1 or 2 falls into the last branch and is shown as not yet downloaded.
     */
    private void updateDownloadState(VideoFile videoFile) {
        VideoItemViewHolder holder=((VideoItemViewHolder)videoFile.getTag());
        if(holder!=null){
            // 2: download finished, 1: downloading
            if(videoFile.getDownloadState()==2){
                // Finished: the bar is reset and hidden, the download icon is disabled and
                // cleared, and play becomes available.
                holder.progressBar.setProgress(0);
                holder.downLoadView.setEnabled(false);
                holder.downLoadView.setSelected(false);
                holder.videoPlayView.setEnabled(true);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }else if(videoFile.getDownloadState()==1){
                // Downloading: the selected download icon switches its tap to stop, and play stays
                // disabled until the state becomes 2.
                holder.progressBar.setProgress(videoFile.getDownloadProgress());
                holder.downLoadView.setSelected(true);
                holder.downLoadView.setEnabled(true);
                holder.videoPlayView.setEnabled(false);
                holder.progressBar.setVisibility(View.VISIBLE);
            }else{
                // Not downloaded: download can be started, play is disabled, and no progress is
                // shown.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgress(0);
                holder.downLoadView.setSelected(false);
                holder.downLoadView.setEnabled(true);
                holder.videoPlayView.setEnabled(false);

            }
        }
    }
    /**
     * This only shows the bar and sets its value; the icon states stay as they are, so a state
     * change still needs updateDownloadState. The position check works as in updateDownloadState.
     */
    public void updateProgress(VideoFile videoFile,int position) {
        VideoItemViewHolder holder=((VideoItemViewHolder)videoFile.getTag());
        if(holder!=null&&holder.getAdapterPosition()==position){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(videoFile.getDownloadProgress());
        }
    }
    /**
     * Caches a row's child views so they are found once per inflated view, plus the position the
     * row currently shows.
     */
    static class VideoItemViewHolder {
        TextView textViewData;
        ImageView downLoadView;
        ImageView videoPlayView;
        ProgressBar progressBar;
        int position;
        public int getAdapterPosition() {
            return position;
        }
    }
}
