package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.netdisk.LocalNetDiskFileSystem;

import app.analysis.NetDiskAuthHelper;

/**
 * Stand-in for the web sign-in of a cloud drive ("nettype"), whose service is not part of this
 * build: with an account signed in to the NetDiskAuthHelper stand-in, the drive is added (its
 * folder made) and its path ("path") returned; with none the screen closes cancelled.
 */
public class CreateOAuthNetDisk extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("nettype");
        String account = NetDiskAuthHelper.exchangeAuthCode(type, null);
        if (TextUtils.isEmpty(account)) {
            setResult(RESULT_CANCELED);
        } else {
            String path = PathUtils.buildNetDiskPath(type, account, account, "/");
            AppSettings.getInstance().setNetDiskAccount(path, account);
            AppSettings.getInstance().addNetDiskPath(path, account);
            LocalNetDiskFileSystem.toLocalFile(path).mkdirs();
            setResult(RESULT_OK, new Intent().putExtra("path", path));
        }
        finish();
    }
}
