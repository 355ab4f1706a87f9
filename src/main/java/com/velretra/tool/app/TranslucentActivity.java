package com.velretra.tool.app;

import com.velretra.base.activity.BaseActivity;

/**
 * The host with a translucent window (its theme in the manifest), for screens shown over another,
 * such as the permission request.
 */
public class TranslucentActivity extends BaseActivity {
}
