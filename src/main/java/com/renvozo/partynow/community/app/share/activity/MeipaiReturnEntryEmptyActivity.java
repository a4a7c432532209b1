/*
 * Empty activity that finishes itself as soon as it is created, so it never shows any content.
 */
package com.renvozo.partynow.community.app.share.activity;

import android.os.Bundle;

import unnamed.BaseActivity;

/**
 * 通过美拍回到应用后打开的空白Activity
 */
public class MeipaiReturnEntryEmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
