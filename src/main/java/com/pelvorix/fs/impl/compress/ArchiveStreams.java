/*
 * Opens and lists archive contents for ArchiveFileEntry items. For an AES zip handle, both methods
 * first open the archive if needed, hand over the entry's password when the zip has none, and call
 * ArchiveHelper.prepare. A gzip handle is read by wrapping the archive file itself in
 * GZIPInputStream. Stream failures become a posted toast plus a CompressFileSystemException, while
 * listing failures return null.
 */
package com.pelvorix.fs.impl.compress;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFileHelper;
import com.pelvorix.io.archive.aeszip.AesZipArchive;
import com.pelvorix.io.archive.aeszip.AesZipFile;
import com.file.android.filemanaget.R;

import app.analysis.ArchiveCallbacks;
import app.analysis.ArchiveHandle;
import app.analysis.ArchiveHelper;
import app.analysis.GzipArchive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 压缩文件的相关信息处理
 * 
 *         <p>
 *         文件的基本操作封装层信息
 *         <p/>
 * 
 */
public class ArchiveStreams {
    /**
     * Returns null when the handle is neither an AesZipArchive nor a GzipArchive, including a null
     * handle, or when the zip has no AesZipFile.
     */
    public static InputStream openArchiveStream(final ArchiveFileEntry entry) {
        InputStream inputStream = null;
        try {
            final ArchiveHandle archive = entry.getArchive();
            if (archive instanceof AesZipArchive) {
                AesZipArchive ioaArchive = (AesZipArchive) archive;
                if (ioaArchive.isOpened()) {
                    final AesZipFile localArchive = ioaArchive.getZipFile();
                    if (localArchive != null) {
                        // The callback reads the password only when asked, so a password set on
                        // the entry later is still seen.
                        inputStream = localArchive.openInputStream(entry.getParentPath(),
                                new ArchiveCallbacks.PasswordCallback() {
                                    @Override
                                    public String getPassword() {
                                        return entry.getPassword();
                                    }
                                });
                    }
                } else {
                    ioaArchive.setCancelled(false);
                    ioaArchive.open();
                    // The entry's password is copied only when the zip has none and the entry has
                    // one, so a password already on the zip wins.
                    if (StringUtils.isEmpty(ioaArchive.getZipFile().getPassword())
                            && !StringUtils.isEmpty(entry.getPassword())) {
                        ioaArchive.getZipFile().setPassword(entry.getPassword());
                    }
                    // Runs after open and the password copy, with the archive's path; getZipFile
                    // is then read again to open the stream.
                    ArchiveHelper.prepare(entry.getEntryPath(), ioaArchive);
                    final AesZipFile localArchive = ioaArchive
                            .getZipFile();
                    if (localArchive != null) {
                        inputStream = localArchive.openInputStream(entry.getParentPath(),
                                new ArchiveCallbacks.PasswordCallback() {
                                    @Override
                                    public String getPassword() {
                                        return entry.getPassword();
                                    }
                                });
                    }
                }
            } else if (archive instanceof GzipArchive) {
                // The gzip branch ignores the inner path and decompresses the whole archive file
                // named by entryPath.
                String archivePath = entry.getEntryPath();

                InputStream bs = LocalFileHelper.getInputStream(archivePath);
                inputStream = new GZIPInputStream(bs);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // A null message falls back to the class name, so the contains check below cannot
            // throw.
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getName();
            }
            // A message containing "WRONG PASSWORD" maps to code 1; every other failure maps to
            // code 2 with a different message.
            if (message.contains("WRONG PASSWORD")) {
                Context context = FexApplication.getInstance();
                final String reason = context.getResources().getString(R.string.msg_wrong_password);
                // The toast is posted to the handler rather than shown here, and the exception is
                // thrown at once.
                StringUtils.getHandler().post(new Runnable() {
                    public void run() {
                        Toaster.showText(context, reason, Toast.LENGTH_LONG);
                    }
                });
                throw new CompressFileSystemException(reason,
                        1);
            } else {
                final String reason = FexApplication.getInstance().getResources().getString(R.string.msg_file_should_be_in_sdcard);
                StringUtils.getHandler().post(new Runnable() {
                    public void run() {
                        Toaster.showText(FexApplication.getInstance(), reason, Toast.LENGTH_LONG);
                    }
                });
                throw new CompressFileSystemException(reason,
                        2);
            }
        }
        return inputStream;
    }

    /**
     * 列出压缩包内的文件
     *
     * @param entry
     * @return
     */
    public static List<FileSystemEntry> listArchiveFiles(final FileSystemEntry entry) {
        List<FileSystemEntry> results = new ArrayList<FileSystemEntry>();
        // Only ArchiveFileEntry items can be listed; anything else throws before any work is done.
        if (!(entry instanceof ArchiveFileEntry)) {
            throw new FileSystemException("can'not handle this file path.");
        }

        ArchiveFileEntry archiveFileEntry = (ArchiveFileEntry) entry;

        // first,load ArchiveHandler
        try {
            ArchiveHandle archive = archiveFileEntry.getArchive();
            if (archive instanceof AesZipArchive) {
                AesZipArchive ioaArchive = (AesZipArchive) archive;
                if (!ioaArchive.isOpened()) {
                    ioaArchive.setCancelled(false);
                    ioaArchive.open();
                    if (StringUtils.isEmpty(ioaArchive.getZipFile().getPassword())
                            && !StringUtils.isEmpty(archiveFileEntry.getPassword())) {
                        ioaArchive.getZipFile().setPassword(archiveFileEntry.getPassword());
                    }
                    ArchiveHelper.prepare(archiveFileEntry.getEntryPath(), ioaArchive);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open returns null rather than an empty list, so callers must check for
            // both.
            return null;
        }

        File file = archiveFileEntry.getFile();
        if (file != null) {
            // Children come from listFiles on the entry's File; a null or empty result leaves the
            // list empty.
            File[] archiveFiles = file.listFiles();
            if (archiveFiles != null && archiveFiles.length > 0) {
                for (File targetFile : archiveFiles) {
                    LocalArchiveFile localFile = new LocalArchiveFile(targetFile);
                    // Each child shares the parent's handle, archive path and password, so it can
                    // be opened or listed the same way.
                    ArchiveFileEntry archiveEntry = new ArchiveFileEntry(localFile,
                            archiveFileEntry.getArchive(), archiveFileEntry.getEntryPath());
                    archiveEntry.setPassword(archiveFileEntry.getPassword());
                    results.add(archiveEntry);
                }
            }
        }

        return results;
    }
}
