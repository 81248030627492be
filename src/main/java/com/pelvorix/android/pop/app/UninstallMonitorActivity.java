/*
 * For the packageName and appName extras set by launch, fetches the remnant folders RemnantManager
 * holds for that package, removes the package's record, and shows ClearRemnantFoldersDialog when
 * folders exist. One dialog is shared through a static field: the first instance creates it, later
 * instances add their package as a group and finish, and dismissing it clears the field.
 * shouldFinish lets onResume close the activity when the monitor is disabled or the intent lacks
 * data.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.app.analysis.RemnantManager;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.ClearRemnantFoldersDialog;
import com.pelvorix.android.util.AppLog;

import app.analysis.RemnantModel.RemnantFolder;

import java.util.ArrayList;

public class UninstallMonitorActivity extends BaseActivity {
	private EventReporter statistics = null;
	/**
	 * Shared by all instances and cleared by the dialog's dismiss listener.
	 */
	static ClearRemnantFoldersDialog dialog;
	/** True when this instance created the shared dialog. */
	private boolean ownsDialog = false;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = EventReporter.getInstance();
        statistics.reportEvent("act4", "uninstall");
        // Cleared here so that only the early-return paths of handleIntent, or the disabled
        // config, make onResume finish.
        shouldFinish = false;
        if(!AppConfig.uninstallMonitorDisabled){
        	handleIntent(getIntent());
        }
        else{
        	shouldFinish = true;
        }
        // The explorer flag is set on every create, even when this activity is about to finish.
        FileExplorerActivity.setLaunchedFromMonitor(true);
    }
    
    private void handleIntent(Intent intent){
    	if(!AppSettings.getInstance().isUninstallMonitorEnabled()){
    		shouldFinish = true;//setting is disabled, return directly.
    		return;
    	}
    	
    	if(intent == null){
    		shouldFinish = true;
    		return;
    	}
    	
    	String pn = intent.getStringExtra("packageName");
    	String label = intent.getStringExtra("appName");
    	// Both extras are required; if either is missing, the activity just closes.
    	if(pn == null ||label == null){
    		shouldFinish = true;
    		return;
    	}
    	handleUninstall(pn, label);
    }
    
    /**
     * The default of true is replaced in onCreate before onResume reads it.
     */
    boolean shouldFinish = true;
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(shouldFinish)
    		finish();
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    public static void launch(Context context, String packageName, String label){
		Intent i = new Intent(context, UninstallMonitorActivity.class);
		// NEW_TASK lets the activity be started from a non-activity context, and the entry stays
		// out of the recents list.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("packageName", packageName);
		i.putExtra("appName", label);
		context.startActivity(i);
	}
    
    private void handleUninstall(String packageName, String label){
    	ArrayList<RemnantFolder> allFolders = RemnantManager.getInstance().getRemnantFolders(packageName);
    	// The record is removed before the folder list is checked, so it goes even when no folders
    	// were found.
    	RemnantManager.getInstance().removeRemnantRecord(packageName);
		if(allFolders != null && !allFolders.isEmpty()){
			showUninstallDialog(packageName, label, allFolders);
			return;
		}
		AppLog.debug("uninstallApp", "no remnant folders!");
		finish();
    }
    
    private void showUninstallDialog(String packageName, String appName, ArrayList<RemnantFolder> remnantList){
		if(dialog == null){
			ownsDialog = true;
			dialog = new ClearRemnantFoldersDialog(this, appName, packageName, remnantList, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UninstallMonitorActivity.dialog = null;
				}
			});
		}
		else{
			// An open dialog takes this package as an extra group, and this instance finishes at
			// once, leaving the dialog with its creator.
			dialog.addGroup(appName, packageName, remnantList);
			finish();
		}
	}
    
    @Override
	protected void onDestroy() {
		// Closes the shared dialog only when the instance that created it is destroyed; an instance
		// that only added a group leaves it open.
		if(ownsDialog && dialog != null && dialog.dialog != null && dialog.dialog.isShowing()){
			dialog.dialog.dismiss();
		}
		super.onDestroy();
	}
}
