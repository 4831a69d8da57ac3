/*
 * Shows a BoldOverlayView as the whole content of the activity and keeps it in mView.
 */
package com.cysarex.boldoverlay;

import android.app.Activity;
import android.os.Bundle;

public class BoldOverlay extends Activity {
    private BoldOverlayView mView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mView = new BoldOverlayView(this);
        setContentView(mView);
    }
}
