package com.pelvorix.android.pop.esclasses;

/**
 * The app's plain screen: a BaseActivity (theme, permission check, activity stack, toasts and
 * result listeners) that adds nothing of its own.
 */
public class ESActivity extends BaseActivity {
}
