// Stand-in for the SmartWatch 2 SDK's control view (the SDK is not served by any registry): one
// view of a layout shown on the watch, calling its listener when the host reports a click on it.
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlView {

    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener mListener;

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void onClick() {
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
