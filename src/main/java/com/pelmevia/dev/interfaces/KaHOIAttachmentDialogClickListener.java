/*
 * Callback for an attachment dialog: its upload button click, and a returned Intent with the
 * selected radio button.
 */
package com.pelmevia.dev.interfaces;

import android.content.Intent;

public interface KaHOIAttachmentDialogClickListener {
    public void OnUploadBtnClick(Object params);
    public void OnIntentData(Intent intent, String radiobtn);
}
