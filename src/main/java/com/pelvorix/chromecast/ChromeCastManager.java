/*
 * Wraps one ChromeCast implementation behind a process-wide singleton that app code uses to find
 * receivers, connect to them and control remote playback. Callers call load() first to create the
 * implementation and then init() to start it. Most other methods forward to mCast only when it
 * exists, and they swallow exceptions; playback commands show a failure toast instead. loadMedia
 * stores what is now playing, tracks which device IP it went to and asks getMetaData for a JPEG
 * snapshot, which it serves to the receiver through a stream URL. The stored playlist controller
 * lets mediaPlayNext move on to the next item.
 */
package com.pelvorix.chromecast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.ui.notification.PlayerNotification;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;
import com.google.android.gms.cast.MediaStatus;

import app.analysis.CastHelper;
import app.analysis.ThumbnailLoader;
import app.analysis.PlayListController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class ChromeCastManager {
    private static final String TAG = "ChromeCastManager";
    /**
     * Step for upVolume and downVolume: from 0.5 one upVolume sends 0.55; this class does not
     * clamp the result.
     */
    private static final double VOLUME_INCREMENT = 0.05;
    /**
     * Scratch folder for cover snapshots; getMetaData deletes and recreates it on each call, so it
     * holds at most the latest image.
     */
    public static final String CHROMECAST_TMP_PATH;
    /**
     * Built once in the static initializer and handed out by getInstance().
     */
    private static final ChromeCastManager mInstance;
    private ChromeCast mCast;
    /**
     * Set to true only by a successful init() and never reset here, so later init() calls return
     * at once.
     */
    private boolean mInit;
    private boolean mLoaded;
    /**
     * IP address of the receiver the last media went to; used to reset helper state when a load
     * targets a different device.
     */
    private String mConnectedIp;
    /**
     * Recycled and replaced on each loadMedia, so a bitmap taken from it must not be drawn after
     * the next load.
     */
    private MediaInfo mCurrentMediaInfo;
    /**
     * Playlist from the last loadMedia call; mediaPlayNext and the audio branch of getMetaData
     * read its current item.
     */
    private PlayListController mController;

    static {
        CHROMECAST_TMP_PATH = AppPaths.WORK_DIR +"/tmp";
        mInstance = new ChromeCastManager();
    }
    
    public static class MediaInfo {
        public String name;
        public String url;
        public Bitmap bitmap;
        public String mimeType;
        /**
         * For local paths loadMedia stores this as a file URI rather than the raw path.
         */
        public String oriPath;
    }

    public ChromeCastManager(){
        mInit = false;
        mLoaded = false;
        mConnectedIp = null;
        mCurrentMediaInfo = null;
        mController = null;
    }

    public static boolean isSupport() {
        if (AppConfig.CAST_DISABLED || StringUtils.isUnsupportedDevice()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isInited() {
        return mInit;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Idempotent. It returns false when casting is unsupported or the implementation constructor
     * throws; mCast then stays null and the forwarding methods do nothing.
     */
    public boolean load(){
        if (mLoaded) {
            return true;
        }
        try {
            if (isSupport()) {
                System.currentTimeMillis();
                mCast = new ChromeCastImpl(FexApplication.b());
                mLoaded = true;
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Needs load() to have succeeded, otherwise mCast is null and this returns false. A result of
     * -1 shows the Google Play error toast, any other negative value shows the generic failure
     * toast, and zero or above counts as success.
     */
    public boolean init(){
        try {
            if (mInit) {
                return true;
            }
            if (mCast != null) {
                System.currentTimeMillis();
                int result = mCast.init();
                if (result == -1) {
                    Toaster.showResource(FexApplication.b(), R.string.chromecast_google_play_error, Toast.LENGTH_LONG);
                    return false;
                } else if (result < 0) {
                    Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
                    return false;
                }
                mInit = true;
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static ChromeCastManager getInstance(){
        return mInstance;
    }

    public void addConnectionListener(ChromeCastConnectionListener listener){
        if (mCast != null) {
            mCast.addConnectionListener(listener);
        }
    }

    /**
     * Remove connection listener
     */
    public void removeConnectionListener(ChromeCastConnectionListener listener){
        if (mCast != null) {
            mCast.removeConnectionListener(listener);
        }
    }
    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
    	if(mCast != null)mCast.addMediaPlayerListener(listener);
    }
    
    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
    	if(mCast != null)mCast.removeMediaPlayerListener(listener);
    }
    public void addDeviceListener(CastDeviceListener listener){
        if (mCast != null) {
            mCast.addDeviceListener(listener);
        }
    }

    public void removeDeviceListener(CastDeviceListener listener){
        if (mCast != null) {
            mCast.removeDeviceListener(listener);
        }
    }

    /**
     * Scan failures are ignored silently, unlike stopScan, which prints the stack trace.
     */
    public void startScan(){
        try {
            if (mCast != null) {
                mCast.startScan();
            }
        } catch (Exception e) {
        }
    }

    public void stopScan(){
        try {
            if (mCast != null) {
                mCast.stopScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mediaStop(){
        try {
            if (mCast != null) {
                mCast.mediaStop();
            }
        } catch (Exception e) {
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    public void mediaPlay(){
        try {
            if (mCast != null) {
                mCast.mediaPlay();
            }
        } catch (Exception e) {
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }
    
    /**
     * Does nothing without a controller or when moveToNext reports no further item. Otherwise it
     * loads the new current item with the same controller, which keeps the playlist.
     */
    public void mediaPlayNext(){
        try {
            if (mController == null) {
                return;
            }
            if (!mController.moveToNext()) {
                return;
            }
            String path = mController.getCurrentItem().path;
            // A stream that is playing, paused or buffering is stopped before the next load; idle
            // or unknown players, including the 0 returned when mCast is missing, are left alone.
            if(getMediaPlayerState() != MediaStatus.PLAYER_STATE_IDLE &&
					getMediaPlayerState() != MediaStatus.PLAYER_STATE_UNKNOWN) {
            	mediaStop();
            }
            // The title comes from the file name and the MIME type is guessed from that name, e.g.
            // "song.mp3" gives both from one path.
            loadMedia(path, PathUtils.getStreamUrl(path, true),PathUtils.getFileName(path), FileTypeUtils.getMimeType(PathUtils.getFileName(path)), mController);
        } catch (Exception e) {
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    public void mediaPause(){
        try {
            if (mCast != null) {
                mCast.mediaPause();
            }
        } catch (Exception e) {
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    public void mediaSeek(long position){
        try {
            if (mCast != null) {
                mCast.mediaSeek(position);
            }
        } catch (Exception e) {
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    public void selectDevice(CastDeviceInfo info){
        try {
            if (mCast != null) {
                mCast.selectDevice(info);
            }
        } catch (Exception e) {
        }
    }

    public PlayListController getCurrentPlayListController(){
        return mController;
    }

    /**
     * Returns without any effect when no receiver is connected; any exception inside the load is
     * reported by the generic failure toast.
     */
    public void loadMedia(String oriPath,String url, String title, String mimeType, PlayListController controller){
        try {
            if (!mCast.isConnected()) {
                return;
            }
            PlayerNotification.getInstance().hide();
            if (mCast != null) {
                // The first load has no previous IP, so no reset happens; a later load to another
                // address resets the old device before the new IP is recorded.
                String ip = getConnectedDevice().getIpAddress().getHostAddress();
                if (mConnectedIp != null && ip != null && !mConnectedIp.equalsIgnoreCase(ip)) {
                    CastHelper.resetDevice(mConnectedIp);
                }
                mConnectedIp = ip;

                // Frees the previous thumbnail's native memory before the new info replaces it.
                if (mCurrentMediaInfo != null) {
                    if (mCurrentMediaInfo.bitmap != null) {
                        mCurrentMediaInfo.bitmap.recycle();
                    }
                }
                mCurrentMediaInfo = new MediaInfo();
                mCurrentMediaInfo.name = title;
                mCurrentMediaInfo.url = url;
                mCurrentMediaInfo.mimeType = mimeType;
                mCurrentMediaInfo.oriPath = oriPath;
                if(PathUtils.isLocalPath(oriPath)&&
                		!oriPath.startsWith("file")) {
                	mCurrentMediaInfo.oriPath = Uri.fromFile(new File(oriPath)).toString();
                }
                // Assigned before getMetaData runs, because its audio branch reads album art from
                // this controller's current item.
                mController = controller;
                mCast.loadMedia(url, title,mimeType,getMetaData(oriPath,title));

                // The entry may be null; it is passed to CastHelper as is.
                FileSystemEntry fileEntry = FileSystemManager.getInstance().getFile(oriPath);
                CastHelper.setCurrentFile(mConnectedIp,fileEntry);

                // Picks the locally shown image: the cached thumbnail when one exists, otherwise a
                // default video or music image, otherwise null. A thumbnail that is not a
                // BitmapDrawable leaves the bitmap null.
                if (fileEntry != null && ThumbnailLoader.hasThumbnail(fileEntry)) {
                    Drawable drawable = ThumbnailLoader.getThumbnail(fileEntry);
                    if (drawable instanceof BitmapDrawable) {
                        mCurrentMediaInfo.bitmap = ((BitmapDrawable)drawable).getBitmap();
                    }
                } else {
                    Bitmap bitmap = null;
                    if (FileTypeUtils.isVideo(oriPath)) {
                        bitmap = BitmapFactory.decodeResource(FexApplication.b().getResources(), R.drawable.app_video_default_icon);
                    } else if(FileTypeUtils.isAudio(oriPath)) {
                        bitmap = BitmapFactory.decodeResource(FexApplication.b().getResources(), R.drawable.music_player_default_bg);
                    }
                    mCurrentMediaInfo.bitmap = bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showResource(FexApplication.b(), R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Deletes the snapshot folder together with any JPEG left from the last cast.
     */
    public void clearCacheFiles() {
        FormatUtils.deleteRecursively(new File(CHROMECAST_TMP_PATH));
    }
    
    /**
     * Returns null for a null path, when no image can be found, or when writing fails, since data
     * is assigned only after the JPEG is written. The .nomedia marker keeps media scanners out of
     * the folder, and the file name is the encoded title plus ".jpeg".
     */
    private MediaMetaData getMetaData(String path, String title) {
    	if(path == null) return null;
    	MediaMetaData data = null;
    	 OutputStream os = null;
    	try{ 
            FormatUtils.deleteRecursively(new File(CHROMECAST_TMP_PATH));
            FormatUtils.createFile(CHROMECAST_TMP_PATH + "/.nomedia");
            String snapshotPath = CHROMECAST_TMP_PATH + "/"+ PathUtils.encodeFileName(title) + ".jpeg";
            Bitmap bitmap = null;
            // Local audio takes album art from the controller's current item, local video gets a
            // mini-kind frame thumbnail, and remote paths use the thumbnail cache.
            if(PathUtils.isLocalPath(path)) {
            	if(FileTypeUtils.isAudio(path)) {
            		bitmap =    mController.getCurrentItem().loadAlbumArt(FexApplication.b());
            	}else if(FileTypeUtils.isVideo(path)) {
            		bitmap = 
            			ThumbnailUtils.createVideoThumbnail(path,1);
            	}
            }else {
            	FileSystemEntry fileEntry = FileSystemManager.getInstance().getFile(path);
            	 if (fileEntry != null && ThumbnailLoader.hasThumbnail(fileEntry)) {
                     Drawable drawable = ThumbnailLoader.getThumbnail(fileEntry);
                     if (drawable instanceof BitmapDrawable) {
                         bitmap = ((BitmapDrawable)drawable).getBitmap();
                     }
                 }
            }
            if(bitmap == null) return null;
            os = new FileOutputStream(snapshotPath);
            // Quality 80 JPEG; the receiver fetches it through the stream URL set on imageUrl
            // below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            data = new MediaMetaData();
            data.imageUrl = PathUtils.getStreamUrl(snapshotPath, true);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}finally {
    		// Runs on every exit, including the early null return, so the stream is never left
    		// open.
    		FormatUtils.closeQuietly(os);
    	}
        return data;	
    }

    /**
     * Hides stale info: after a disconnect this returns null although the field still holds the
     * last media.
     */
    public MediaInfo getCurrentMediaInfo(){
        if (isConnected()) {
            return mCurrentMediaInfo;
        }
        return null;
    }

    public boolean isConnected(){
        try {
            if (mCast != null) {
                return mCast.isConnected();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isConnecting(){
        try {
            if (mCast != null) {
                return mCast.isConnecting();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void disconnect(){
        try {
            if (mCast != null) {
                mCast.stopScan();
                mCast.mediaStop();
                mCast.disconnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when mCast is missing or the call throws; mediaPlayNext treats that like an
     * unknown state.
     */
    public int getMediaPlayerState(){
        try {
            if (mCast != null) {
                return mCast.getMediaPlayerState();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * -1 means not loaded or failed, never a real duration.
     */
    public long getMediaStreamDuration(){
        try {
            if (mCast != null) {
                return mCast.getMediaStreamDuration();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public long getMediaStreamPosition(){
        try {
            if (mCast != null) {
                return mCast.getMediaStreamPosition();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public double getVolume(){
        try {
            if (mCast != null) {
                return mCast.getVolume();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * getVolume returns 0 on failure, so one upVolume then sends 0.05.
     */
    public void upVolume(){
        setVolume(getVolume() + VOLUME_INCREMENT);
    }

    public void downVolume(){
        setVolume(getVolume() - VOLUME_INCREMENT);
    }


    public void setVolume(Double volume){
        try {
            if (mCast != null) {
                mCast.setVolume(volume);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Null, not an empty list, when nothing is loaded or the call throws; callers must check for
     * it.
     */
    public List<CastDeviceInfo> getDevices(){
        try {
            if (mCast != null) {
                return mCast.getDevices();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public CastDeviceInfo getConnectedDevice(){
        try {
            if (mCast != null) {
                return mCast.getConnectedDevice();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Calls mCast without a null check, but the IDLE state can only come from a non-null mCast,
     * since a missing one yields 0. Any other state returns 0.
     */
    public int getMediaIdleReason() {
            if (getMediaPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                return mCast.getIdleReason();
            }
        return 0;
    }
}
