package com.torvatec.android.library.thirdparty.facebook;

import com.facebook.android.Facebook.DialogListener;

/**
 * Base for the library's Facebook dialog listeners.
 */
public abstract class BaseDialogListener implements DialogListener {
}
