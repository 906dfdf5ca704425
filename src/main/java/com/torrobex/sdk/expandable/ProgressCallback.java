/*
 * Declares a callback interface that receives progress values and a completion notice.
 */
package com.torrobex.sdk.expandable;

public interface ProgressCallback {

    public void onProgress(int progress);

    public void onFinished();

}
