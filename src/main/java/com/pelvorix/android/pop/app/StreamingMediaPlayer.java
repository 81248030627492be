/*
 * Plays a remote media file while it downloads. A background thread copies the stream from
 * FileSystemManager into a cache file, and playback of that file starts once more than 1 MiB is
 * cached. When playback nears or reaches the end and new bytes exist, restartPlayback reopens the
 * growing cache file at the current position. Counters and flags are shared between the download
 * thread and the UI thread, and UI work is posted through handler. stopRequested ends the copy
 * loop and the waiting threads, and error dialogs go through showDialogSafely.
 */
package com.pelvorix.android.pop.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.VideoControls;
import com.pelvorix.android.ui.view.ESVideoView;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamingMediaPlayer extends BaseActivity{
	private FileSystemManager fileSystem;
    
    private VideoControls mediaController;
    
    // media player
    private ESVideoView videoView;
    
    // resume playback
    private int playbackPosition=0;
    
    // status
    private boolean playbackStarted=false;
    
    // download url
    private String sourceUri;
    
    // bytes downloaded, current position
    private long bytesDownloaded=0;
    /**
     * Counts bytes written since playback last started. It is reset when startPlayback or
     * restartPlayback starts the player, and the completion listener uses it to decide whether
     * reopening the file is worthwhile.
     */
    private long bytesSinceStart=0;
    /**
     * Set from the entry size before the download thread starts; the copy loop stops once
     * bytesDownloaded reaches it.
     */
    private long fileLength;
    
    // download thread
    private Thread downloadThread;
    
    // download file location
    private final String cacheFileName = "downloadingMedia.dat";
    /**
     * Created in streamToCache and deleted in onDestroy.
     */
    private File cacheFile;

    // post to handler
    private final Handler handler = new Handler();
    
    /**
     * Set in onPause once the activity is finishing; from then on showDialogSafely shows nothing.
     */
    private boolean finishing = false;
    
    // various defines
    private final int networkErrorDialogId=1;
    private final int sdcardErrorDialogId=2;
    private final int transportErrorDialogId=3;
    private final int unsupportedDialogId=4;
    private final int bufferingDialogId=5;
    private final int loadingDialogId=6;
    
    // dialog handles
    private ProgressDialog bufferingDialog=null;
    
    private ProgressDialog loadingDialog=null;//各种播放前放记载进度条
    /**
     * Set by the player error listener. While it is true and the download is incomplete,
     * restartPlayback does nothing, and onDownloadFinished passes it on as simulateError.
     */
    private boolean errorOccurred=false;
    /**
     * Set only in onDownloadFinished.
     */
    private boolean downloadComplete=false;
    /**
     * Set by Back, by the buffering dialog's cancel button and by onDestroy; checked through
     * isNotStopped.
     */
    private boolean stopRequested;
    
    /**
     * The manager is fetched with this activity before onCreate runs.
     */
    public StreamingMediaPlayer() {
    	fileSystem = FileSystemManager.getInstance(this);
    }
    @Override
    protected void beforeCreate() {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);//快捷模式
    	
        super.onCreate(savedInstanceState);
        
        this.getWindow().setFlags(0x7D0,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.pop_video_player);
      
        // The launching intent must carry a data URI, which is used as the source path.
        sourceUri = getIntent().getData().toString();
        
        //set media controls, request focus
        mediaController = new VideoControls(this);
        videoView = (ESVideoView)findViewById(R.id.video);
        videoView.setMediaController(mediaController);
        mediaController.requestFocus();
        
        // playback completed
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {

				// Zero new bytes means reopening the file would gain nothing.
				if(bytesSinceStart==0){
					// nothing new was downloaded since playback (re)started
					return;
				}
				
				// Example: with 100 KiB new and the download incomplete, a waiting thread starts.
				// With 300 KiB new, or with the download complete and any positive count, playback
				// restarts at once.
				if(bytesSinceStart<256*1024  && (bytesSinceStart <=0 || !isDownloadComplete())){
					// not enough new data yet, wait for more before restarting
					if(!errorOccurred)
						showDialogSafely(loadingDialogId);
					
					//start new thread to wait to start, until the below buffering amount is passed.
					new Thread(new Runnable() {
						
						public void run() {
							// Polls every 200 ms until 256 KiB of new data arrive, the download
							// completes, or a stop is requested.
							while(isNotStopped() && !isDownloadComplete() && bytesSinceStart<256*1024)
							{
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
							}
							
							if(isNotStopped())
								restartPlayback(false);
						}
					}).start();
				}
				else
					restartPlayback(false);
			}
        });
        
        // catch errors in playback
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning true marks the error as handled by this listener.
			public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra) {
	        	// enable restart
	        	errorOccurred=true;

	        	handler.post(new Runnable() {
					public void run() {
						// Once the whole file is cached, an error other than the one code shows
						// the unsupported dialog. Any other error clears the flag so that a later
						// restart can play.
						if(downloadComplete)
						{
							if(extra==-15)
							{
								showDialogSafely(unsupportedDialogId);
							}
							else
								errorOccurred=false;//we can playback later
						}
						else
						{
							showDialogSafely(bufferingDialogId);
							// bufferingDialog stays null when the activity is finishing and no
							// dialog was created, and is skipped then. The maximum and initial
							// progress are set only the first time, while progress is 0. The casts
							// to int assume the file is under 2 GiB.
							if(bufferingDialog!=null && bufferingDialog.getProgress()==0)
							{
								bufferingDialog.setMax((int)fileLength);
								bufferingDialog.incrementProgressBy((int)bytesDownloaded);
							}
						}
					}
	        	});
	        	
				return true;
			}
        });
        
        // Formats flagged by FileTypeUtils get the unsupported dialog and no download at all.
        if(FileTypeUtils.isStreamingUnsupported(PathUtils.getFileName(sourceUri))){
        	//Don't support this format now.
        	showDialogSafely(unsupportedDialogId);
        }
        else
        {
            // get the file's length
        	new Thread() {
        		// The size lookup runs off the UI thread. A null entry shows the network error
        		// dialog and starts no download.
        		public void run()
        		{
        			FileSystemEntry entry = null;
		            long length = -1;
		            try {
		                entry = fileSystem.getFileEntry(sourceUri);
		                length = entry.getSize();
		            }
		            catch(Exception e) {
		            	e.printStackTrace();
		            }
		            
		            if (entry == null) {
		            	handler.post(new Runnable() {
		                	public void run() {
		                    	showDialogSafely(networkErrorDialogId);
		                	}
		                });
		                return;
		            }
		            fileLength = length;
		            startDownloadThread(sourceUri, length);
        		}
        	}.start();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  // Back sets the stop flag before the default key handling runs.
  	  if(keyCode == KeyEvent.KEYCODE_BACK &&
  		event.getAction() == KeyEvent.ACTION_DOWN){
  			createDiskAnalysisShortcut();
  		}
  		return super.onKeyDown(keyCode, event);
  	}
    
    public void createDiskAnalysisShortcut(){
    	// Stops the copy loop and any thread waiting for buffered data.
    	stopRequested = true;
    	
    	isNotStopped();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saved under "playback_position"; onRestoreInstanceState reads it back with a default of
    	// 0.
    	outState.putInt("playback_position", playbackPosition);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle mapState) {
    	playbackPosition = mapState.getInt("playback_position", 0);    	
    }

    @Override
    public void onPause() {
    	super.onPause();
        
        // pause playback only if started and playing
        if (playbackStarted) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // Recorded so that onResume can seek back to it.
            playbackPosition = videoView.getCurrentPosition();
        }
        
        if(isFinishing()) finishing = true;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// restart playback if started
    	if (playbackStarted) {
    		// Resuming seeks to the saved position before starting.
    		videoView.seekTo(playbackPosition);
    		videoView.start();
    	}
    }
    
    @Override
    public void onDestroy() {
        // stop downloading
        stopDownloadThread();

        // delete cache file
        if (cacheFile!=null && cacheFile.exists()) {
            cacheFile.delete();
        }
        
        super.onDestroy();
    }
    
    private void stopDownloadThread() {
    	stopRequested = true;;
        // The copy loop also checks stopRequested after each chunk, so a stop takes effect even
        // without the interrupt.
        if (downloadThread!=null && downloadThread.isAlive()) {
        	downloadThread.interrupt();
        }
    }
    
    private void startDownloadThread(final String url, long length) {
        // Shows the loading dialog and then copies the stream. An IOException shows the transport
        // error dialog unless a stop was requested.
        Runnable r = new Runnable() {
            @Override
			public void run() {
                try {
                    // open media file input stream
                	handler.post(new Runnable() {
                		public void run() {
                			showDialogSafely(loadingDialogId);
                		}
                	});
                	
                    streamToCache(url);
                } catch (final IOException e) {
                	handler.post(new Runnable() {
	                	public void run() {
	                		if(!stopRequested)
		                		showDialogSafely(transportErrorDialogId);
	                	}
                	});
                    return;
                }
            }
        };
        downloadThread = new Thread(r);
        downloadThread.start();
    }

    /**
     * Opens the source stream and shows the network dialog if none is returned. It then recreates
     * an empty cache file in getCacheDir, showing the sdcard dialog if that fails, and copies the
     * stream in 256 KiB chunks.
     */
    public void streamToCache(String url) throws IOException {
    	InputStream inputStream = null;
    	
        try {
        	try {
				inputStream = fileSystem.openInputStream(url);
			} catch (FileSystemException e) {
				e.printStackTrace();
			}
			if (inputStream == null) { // 无法获得流媒体
				handler.post(new Runnable() {
					public void run() {
						if (StreamingMediaPlayer.this != null && !finishing)
							showDialogSafely(networkErrorDialogId);
					}
				});
				return;
			}
        	
            // create root cache file
            	cacheFile = new File(getCacheDir(),cacheFileName);
            	
            	if(cacheFile.exists()) cacheFile.delete();//删除文件
            	
        		try {
        			File parentFile = cacheFile.getParentFile();
        			if(!parentFile.exists()){
        				parentFile.mkdirs();
        			}
        			cacheFile.createNewFile();
        		} catch (IOException e) {
        			//sdcard not mounted or no free space,etc.
        			handler.post(new Runnable() {
        				public void run() {
        					showDialogSafely(sdcardErrorDialogId);
        				}
        			});
        			return;
        		}

            FileOutputStream outputStream = new FileOutputStream(cacheFile);            
            // read from input into buffer, write buffer to disk
            int bufferSize = 1024*256;
            byte buffer[] = new byte[bufferSize];
            while (true) {
            	int ret=inputStream.read(buffer,0,bufferSize);
                if (ret<0) break;
                
                // The inner loop keeps reading at the next offset until the buffer is full or the
                // stream ends, so every chunk except the last is exactly 262144 bytes.
                int boff=ret;
                while (boff<bufferSize) {
	                ret=inputStream.read(buffer,boff,bufferSize-boff);
	                if (ret<0) break;
	                boff+=ret;
                }
                
                outputStream.write(buffer, 0, boff);
                bytesDownloaded += boff;
                bytesSinceStart += boff;
                // After each chunk, playback may start or restart, and the buffering progress is
                // updated.
                checkStartPlayback();
                updateBufferingProgress();
                // Ends when the byte count reaches fileLength or a stop is requested.
                if(!(bytesDownloaded < fileLength && isNotStopped()))
                	break;
            }
            
            inputStream.close();
            
            // A stopped download never marks itself complete.
            if(isNotStopped())
            	onDownloadFinished();
        } finally {
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case networkErrorDialogId:
                return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.message_error)
                    .setCancelable(false)
                    .setMessage(R.string.streaming_network_error)
                    .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    })
                    .create();
            case sdcardErrorDialogId:
                return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.message_error)
                    .setCancelable(false)
                    .setMessage(R.string.no_sdcard)
                    .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    })
                    .create();
            case transportErrorDialogId:
                return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.message_error)
                    .setMessage(R.string.streaming_transport_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    })
                    .create();
            case unsupportedDialogId:
                return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.message_error)
                    .setCancelable(false)
                    .setMessage(R.string.streaming_not_support_error)
                    .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    })
                    .create();
            case bufferingDialogId:
            	// Kept in a field so the error listener and updateBufferingProgress can set its
            	// progress. Its cancel button stops the download and finishes the activity.
            	bufferingDialog=new ProgressDialog(this);
            	bufferingDialog.setIcon(android.R.drawable.ic_dialog_alert);
            	bufferingDialog.setTitle(R.string.streaming_buffering_title);
            	bufferingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            	bufferingDialog.setCancelable(false);
            	bufferingDialog.setMessage(getText(R.string.streaming_buffering_text));
            	bufferingDialog.setButton2(getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					stopDownloadThread();
            					finish();
            					return;
            				}
            			});
            	return bufferingDialog;
            case loadingDialogId:
            	// Kept in a field so that playCachedFile and restartPlayback can dismiss it when
            	// it is showing.
            	loadingDialog = new ProgressDialog(this);
            	loadingDialog.setMessage(getText(R.string.progress_loading));
            	loadingDialog.setIndeterminate(true);
            	loadingDialog.setCancelable(true);
            	return loadingDialog;
        }
        return null;
    }
    
    private boolean isNotStopped(){
    	if (stopRequested)
    	{
    		return false;
    	}
    	return true;
    }
    
	private void checkStartPlayback() {
		try{
			// Example: with 256 KiB chunks, four chunks total exactly 1048576 bytes, which is not
			// enough. Playback first starts after the fifth chunk, at 1310720 bytes.
			if (!playbackStarted && bytesDownloaded>1*1024*1024) {
	    		playCachedFile();
	    	}
	    	else if(playbackStarted && videoView.isPlaying() && videoView.getDuration()-videoView.getCurrentPosition()<=1000) {
	    		//we are almost catching up tail of the file
	    		restartPlayback(false);
	    	}
		}catch(IllegalStateException e){
			//videoView may be freed somewhere.
			//don't care
		}catch(NullPointerException e){
			//don't care
		}
	}
	
	/**
	 * Posted to the UI thread: it dismisses the loading dialog, points the view at the cache file
	 * and starts playback from 0.
	 */
	private void playCachedFile(){
		Runnable r = new Runnable() {
			public void run() {
				if (loadingDialog!=null && loadingDialog.isShowing()) {
					dismissDialog(loadingDialogId);
				}
				
				videoView.setVideoPath(cacheFile.getAbsolutePath());
            	
            	startPlayback();
			}
        };
        
        handler.post(r);
	}
	
	private boolean isDownloadComplete(){
		// The download counts as complete only when the counts are exactly equal.
		return (bytesDownloaded == fileLength);
	}
	
	/**
	 * Posted to the UI thread. It pauses if playing, notes the position, reopens the cache file
	 * and seeks back. The view is reset first only when simulateError is set and the download is
	 * complete. Playback resumes if it was playing, if simulateError is set, or if the position is
	 * at or past the duration.
	 */
	private void restartPlayback(final boolean simulateError) {
		handler.post( new Runnable() {
			public void run() {
				// a playback error while the download is incomplete: wait for more data
				if(errorOccurred && (!isDownloadComplete()))
					return;
				
				if (bufferingDialog!=null && bufferingDialog.isShowing()) {
					dismissDialog(bufferingDialogId);
				}
				
				if (loadingDialog!=null && loadingDialog.isShowing()) {
					dismissDialog(loadingDialogId);
				}
				
				boolean isPlaying = videoView.isPlaying();
				
				// record current position
				int currentPosition = videoView.getCurrentPosition();
				
				// stop player if required
				if (isPlaying) {
					videoView.pause();
				}
				  
				//if download completed, and we try to restart playback, the player is reset first
				if(simulateError && downloadComplete)
				{
					videoView.resetPlayer();
				}
				
				videoView.setVideoPath(cacheFile.getAbsolutePath());
				
				videoView.seekTo(currentPosition);
				// True when the seek put the position at or past the known duration.
				boolean bHasRead = videoView.getDuration()-videoView.getCurrentPosition()<=0;
				
				if(isPlaying || simulateError || bHasRead){
					videoView.start();
					// The counter is cleared only when playback actually starts again.
					bytesSinceStart = 0;
				}
			}
		});
	}

	private void updateBufferingProgress() {
		long currentBufferingProgress=bytesDownloaded;
		
		if (bufferingDialog!=null && bufferingDialog.isShowing()) {
    		// The download thread calls this after every chunk; progress is the byte count cast to
    		// int.
    		bufferingDialog.setProgress((int)bytesDownloaded);
		}
	}
	
	/**
	 * Marking playbackStarted enables the pause and resume handling and the near-end restart
	 * branch of checkStartPlayback.
	 */
	private void startPlayback() {
		// begin playback
		videoView.seekTo(0);
		videoView.start();
		bytesSinceStart = 0;
		playbackStarted=true;
	}
	
	private void onDownloadFinished() {
		// The flag is set before restartPlayback posts its runnable, so that runnable sees the
		// download as complete.
		downloadComplete=true;
		restartPlayback(errorOccurred);
	}
	
	/**
	 * Exceptions from showDialog are printed and not rethrown.
	 */
	public void showDialogSafely(int id) {
		try {
			if (!finishing)
				showDialog(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
