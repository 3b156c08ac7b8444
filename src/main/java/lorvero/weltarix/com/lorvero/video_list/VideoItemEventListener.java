/*
 * Callbacks for per-item actions in a video list, each given the VideoFile and its position in the
 * list.
 */
package lorvero.weltarix.com.lorvero.video_list;

public interface VideoItemEventListener {
    void onItemPlayLocalFile(VideoFile dFile, int position);
    void onItemStartDownload(VideoFile dFile, int position);
    void onItemStopDownload(VideoFile dFile, int position);
    void onItemDeleteLocalFile(VideoFile dFile, int position);
}
