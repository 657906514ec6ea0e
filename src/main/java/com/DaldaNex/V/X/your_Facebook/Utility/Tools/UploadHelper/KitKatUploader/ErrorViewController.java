package com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.KitKatUploader;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

/**
 * Shows a screen's error view from its ViewStub when the web view cannot start. The stub is
 * inflated on the first show; a later show makes the inflated view visible again.
 */
public class ErrorViewController {

    private final Activity activity;
    private final ViewStub stub;

    public ErrorViewController(Activity activity, ViewStub stub) {
        this.activity = activity;
        this.stub = stub;
    }

    public void show() {
        View view;
        if (stub.getParent() != null) {
            view = stub.inflate();
        } else {
            view = activity.findViewById(stub.getInflatedId());
        }
        if (view != null) view.setVisibility(View.VISIBLE);
    }
}
