package com.velretra.base.activity;

/**
 * The host with a transparent window (its theme in the manifest), for web pages.
 */
public class TransparentActivity extends BaseActivity {
}
