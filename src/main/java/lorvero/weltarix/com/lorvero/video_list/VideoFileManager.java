/*
 * Keeps one list of VideoFile for a device and file type. It merges files already on disk with
 * files listed over P2P and keeps the list sorted with the largest id first. Duplicates are
 * detected through VideoFile.equals, which compares file names, so a file seen both locally and
 * remotely appears once. The constructor derives the download directory and creates it.
 */
package lorvero.weltarix.com.lorvero.video_list;

import android.content.Context;

import com.weltarix.p2p.entity.FileInfo;
import com.weltarix.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoFileManager implements Comparator<VideoFile>{
    private String downloadDirectory;
    private List<VideoFile> videoFiles;

    /**
     * After a P2P merge this holds the last entry of that batch in descending order, which is the
     * one with the smallest id.
     */
    private VideoFile lastVideoFileByP2p;

    /**
     * @param devID device ID
     * @param type file type, used as the last directory level
     */
    public VideoFileManager(Context context, String devID, String type){
        videoFiles = new ArrayList<VideoFile>();

        // The device ID's hashCode is written in decimal with any minus sign removed. For example,
        // -12345 becomes "12345", so a device whose hash is 12345 would share that folder.
        String devIDDir = String.valueOf(devID.hashCode()).replace("-", "");
        // The path ends with "/" so that setLocalPathByDir can append a file name directly.
        this.downloadDirectory = context.getFilesDir().getAbsolutePath() + "/videos/" + devIDDir + "/" + type + "/";
        FileUtils.create(downloadDirectory);
    }

    public String getDownloadDirectory(){
        return downloadDirectory;
    }

    public List<VideoFile> getVideoFileList(){
        return videoFiles;
    }

    public int indexOf(VideoFile df){
        return videoFiles.indexOf(df);
    }

    public VideoFile getLastVideoFileByP2p() {
        return lastVideoFileByP2p;
    }

    /**
     * local file
     * @param filePath file full path
     * @return the file with the same name, or null
     */
    public VideoFile findFileByPath(String filePath){
        // Takes the text after the last "/". With no slash, start is -1 and the whole string is
        // used as the name.
        int start = filePath.lastIndexOf("/");
        int end = filePath.length();

        String fileName = filePath.substring(start + 1, end);
        return findFileByName(fileName);
    }

    public VideoFile findFileByName(String name){
        // Linear scan that returns the first entry with the same name, or null.
        for(VideoFile dFile : videoFiles){
            if(dFile.getFileName().equals(name))
                return dFile;
        }
        return null;
    }
    /**
     * local file
     * @param fileNames
     */
    public void mergeLocalFiles(List<String> fileNames){
        // Only names containing ".mp4" are kept, and each is marked as downloaded with its local
        // path set.
        List<VideoFile> newDFiles = convertToDownloadFiles(downloadDirectory, fileNames);

        for(int i = 0; i < newDFiles.size(); i++){
            VideoFile newDFile = newDFiles.get(i);
            // Matches by name. An entry already listed, for example from P2P, is marked done
            // instead of being added twice.
            int index = videoFiles.indexOf(newDFile);
            if(index < 0){
                videoFiles.add(newDFile);
            }else{
                videoFiles.get(index).setDownloadState(VideoFile.DOWNLOAD_DONE);
            }
        }

        Collections.sort(videoFiles,this);
    }

    /**
     * p2p cloud file
     * @param files
     */
    public void mergeP2pFiles(List<FileInfo> files){
        List<VideoFile> newFiles = convertToDownloadFiles(files);
        // Sorted with this manager's descending comparator, so the last element has the smallest
        // id.
        Collections.sort(newFiles,this);

        // files.size() equals newFiles.size() because the conversion maps one to one.
        if(files.size() > 0)
            lastVideoFileByP2p = newFiles.get(files.size() - 1);

        for(VideoFile newFile : newFiles){
            // An entry already in the list, such as a local file, is kept as it is, and the P2P
            // details are not copied into it.
            if(!videoFiles.contains(newFile)){
                videoFiles.add(newFile);
            }
        }

        Collections.sort(videoFiles,this);
    }

    @Override
    public int compare(VideoFile file1, VideoFile file2) {
        // Negating reverses the order. For ids 5 and 9, compare gives -4 and this returns 4, so 9
        // sorts before 5.
        return -file1.compare(file2);
    }

    public static List<VideoFile> convertToDownloadFiles(String dir, List<String> fileNames){
        List<VideoFile> downloadFiles = new ArrayList<VideoFile>();

        VideoFile dFile;
        for(int i = 0; i < fileNames.size(); i++){
            // Matches ".mp4" anywhere in the name, not only at the end.
            if(fileNames.get(i).contains(".mp4")){
                FileInfo info = new FileInfo();
                info.setFileName(fileNames.get(i));
                dFile = new VideoFile(info);
                dFile.setLocalPathByDir(dir);
                dFile.setDownloadState(VideoFile.DOWNLOAD_DONE);
                downloadFiles.add(dFile);
            }
        }
        return downloadFiles;
    }

    /**
     * Converts one to one without filtering, so each name must meet VideoFile's show-name rule.
     */
    public static List<VideoFile> convertToDownloadFiles(List<FileInfo> files){
        List<VideoFile> downloadFiles = new ArrayList<VideoFile>(files.size());

        for(FileInfo info : files){
            VideoFile downloadFile = new VideoFile(info);
            downloadFiles.add(downloadFile);
        }
        return downloadFiles;
    }


}
