/*
 * A plain VideoView subclass: the three constructors pass straight to the platform view, and
 * setVideoURI forwards the URI and header map unchanged, so the media player sends those headers
 * with its requests.
 */
package com.obdelin.tabandroid.diziizle.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.Map;

/**
 * A VideoView whose setVideoURI with request headers (e.g. a Cookie) is public.
 */
public class CookieVideoView extends VideoView {

    public CookieVideoView(Context context) {
        super(context);
    }

    public CookieVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CookieVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
    }
}
