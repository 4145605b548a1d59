// Stand-in for the SmartWatch 2 SDK's control extension (the SDK is not served by any registry):
// the callbacks an extension overrides, and the messages it sends the watch's host app, broadcast
// to the host's package with the action prefix ACTION_PREFIX.
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public abstract class ControlExtension {

    public static final String ACTION_PREFIX = "com.sonyericsson.extras.aef.control.";
    public static final String HOSTAPP_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

    protected final Context mContext;
    private final String mHostApp;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostApp = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    public void onObjectClick(ControlObjectClickEvent event) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(ACTION_PREFIX + "SHOW_LAYOUT");
        intent.putExtra("data_xml_layout", layoutId);
        intent.putExtra("layout_data", layoutData);
        sendToHostApp(intent);
    }

    /** Sends the image resource's file, the same PNG data that a rendered image is sent as. */
    protected void sendImage(int layoutReference, int resourceId) {
        // This stub sends the resource's raw bytes as data, whereas the SDK sends a URI that names
        // the resource.
        Intent intent = new Intent(ACTION_PREFIX + "SEND_IMAGE");
        intent.putExtra("layout_reference", layoutReference);
        try (InputStream in = mContext.getResources().openRawResource(resourceId)) {
            intent.putExtra("data", in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sendToHostApp(intent);
    }

    protected void sendText(int layoutReference, String text) {
        Intent intent = new Intent(ACTION_PREFIX + "SEND_TEXT");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("text", text);
        sendToHostApp(intent);
    }

    protected void showMenu(Bundle[] menuItems) {
        Intent intent = new Intent(ACTION_PREFIX + "SHOW_MENU");
        intent.putExtra("menu_items", menuItems);
        sendToHostApp(intent);
    }

    protected void clearDisplay() {
        sendToHostApp(new Intent(ACTION_PREFIX + "CLEAR_DISPLAY"));
    }

    protected void setScreenState(int state) {
        Intent intent = new Intent(ACTION_PREFIX + "SET_SCREEN_STATE");
        intent.putExtra("screen_state", state);
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        intent.putExtra("aea_package_name", mContext.getPackageName());
        intent.setPackage(mHostApp);
        mContext.sendBroadcast(intent, HOSTAPP_PERMISSION);
    }

    /** A ControlView for each view of the layout that has an id. */
    protected ControlViewGroup parseLayout(View layout) {
        ControlViewGroup group = new ControlViewGroup();
        addViews(layout, group);
        return group;
    }

    private static void addViews(View view, ControlViewGroup group) {
        if (view.getId() != View.NO_ID) {
            group.addView(view.getId(), new ControlView());
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                addViews(parent.getChildAt(i), group);
            }
        }
    }
}
