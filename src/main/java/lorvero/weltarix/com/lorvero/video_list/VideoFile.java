/*
 * Extends FileInfo with download tracking: a state of idle, downloading or done, byte counts, a
 * local path, a free tag and a display name derived from the file name. Two files are equal when
 * their file names match, and they are ordered by numeric id. VideoFileManager relies on both when
 * it merges lists and sorts them.
 */
package lorvero.weltarix.com.lorvero.video_list;

import com.weltarix.p2p.entity.FileInfo;

public class VideoFile extends FileInfo {
    public static final int DOWNlOAD_IDLE = 0;
    public static final int DOWNLOAD_ING = 1;
    public static final int DOWNLOAD_DONE = 2;

    private String showName;

    /**
     * New files start idle; the manager sets DOWNLOAD_DONE for files found on disk.
     */
    private int downloadState = DOWNlOAD_IDLE;
    private int totalBytes = 0;
    private int downloadBytes = 0;
    private String localPath = "";
    private Object tag;

    public VideoFile(FileInfo info){
        setFileInfo(info);

        // The name needs at least two underscores, or substring throws. For example,
        // "cam_front_door_01.mp4" has its first underscore at 3 and its last at 14, giving
        // "front_door" and then "front door".
        int nStart = info.getFileName().indexOf("_");
        int nEnd = info.getFileName().lastIndexOf("_");
        showName = info.getFileName().substring(nStart + 1, nEnd).replace("_", " ");
    }

    /**
     * Copies the id, name, time and type from the given FileInfo into the inherited fields.
     */
    public void setFileInfo(FileInfo info){
        id = info.getId();
        fileName = info.getFileName();
        time = info.getTime();
        type = info.getType();
    }
    /**
     * Display name: the part of the file name between the first and the last
     * underscore, with the remaining underscores replaced by spaces.
     *
     * @return showName
     */
    public String getShowName(){
        return showName;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getDownloadBytes() {
        return downloadBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setDownloadBytes(int downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public int getDownloadProgress() {
        // The long cast stops downloadBytes*100 from overflowing int on large files. For example,
        // 512 of 2048 bytes gives 25, and a total of 0 gives 0 instead of dividing by zero.
        return this.totalBytes != 0 ? (int) ((long) this.downloadBytes * 100 / this.totalBytes) : 0;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPathByDir(String dir){
        // dir must end with a separator, since the name is appended directly. The manager's
        // directory ends with "/".
        this.localPath = dir + getFileName();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * compare with file's name.
     * @param obj
     * @return true when same name
     */
    @Override
    public boolean equals(Object obj) {
        // The argument must be a VideoFile, or the cast throws.
        VideoFile p2 = (VideoFile) obj;
        return getFileName().equals(p2.getFileName());
    }

    public int compare(VideoFile file){
        // Both ids must be numeric strings. For example, ids "12" and "7" give 5, so the result is
        // positive when this id is larger.
        int id1 = Integer.parseInt(getId());
        int id2 = Integer.parseInt(file.getId());

        return id1 - id2;
    }
}
