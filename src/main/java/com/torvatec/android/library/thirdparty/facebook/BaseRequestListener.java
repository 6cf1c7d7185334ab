package com.torvatec.android.library.thirdparty.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Base for the library's Graph API request listeners.
 */
public abstract class BaseRequestListener implements RequestListener {
}
