package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.netfs.INetFileSystem;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.netdisk.LocalNetDiskFileSystem;
import com.pelvorix.fs.impl.netdisk.NetDiskFileSystem;

import app.analysis.NetDiskAuthHelper;

/**
 * Stand-in for the web sign-in of a cloud drive ("nettype"), whose service is not part of this
 * build: with an account signed in to the NetDiskAuthHelper stand-in, the drive is added and its
 * path ("path") returned; with none the screen closes cancelled. A drive with its own client
 * (OneDrive) gets the sign-in's code, which the stand-in gives as the account's name, and names
 * the account as its server says; the others get their folder made.
 */
public class CreateOAuthNetDisk extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String type = getIntent().getStringExtra("nettype");
        final String code = NetDiskAuthHelper.exchangeAuthCode(type, null);
        final INetFileSystem drive = NetDiskFileSystem.getDrive(type);
        if (drive == null || TextUtils.isEmpty(code)) {
            signedIn(type, code, drive);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String account = drive.getUserLoginName(code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signedIn(type, account, drive);
                    }
                });
            }
        }).start();
    }

    private void signedIn(String type, String account, INetFileSystem drive) {
        if (TextUtils.isEmpty(account)) {
            setResult(RESULT_CANCELED);
        } else {
            String path = PathUtils.buildNetDiskPath(type, account, account, "/");
            AppSettings.getInstance().setNetDiskAccount(path, account);
            AppSettings.getInstance().addNetDiskPath(path, account);
            if (drive == null) {
                LocalNetDiskFileSystem.toLocalFile(path).mkdirs();
            }
            setResult(RESULT_OK, new Intent().putExtra("path", path));
        }
        finish();
    }
}
