/*
 * Wraps an optional FailureListener so the image loader can report to it. Each loading event
 * passes through unchanged and is skipped when no listener was given. A plain failure becomes a
 * failure that also carries the placeholder drawable id, so the receiver knows which image the
 * view should show.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.touringclub.android.friuliveneziagiulia.R;

public final class ForwardingListener implements ImageFileManager.FailureListener {

    /**
     * May be null; every callback checks it before forwarding.
     */
    final ImageFileManager.FailureListener listener;

    final ImageFileManager imageFileManager;

    public ForwardingListener(final ImageFileManager imageFileManager, final ImageFileManager.FailureListener listener) {
        this.imageFileManager = imageFileManager;
        this.listener = listener;
    }

    @Override
    public final void onLoadingStarted(String s, View view) {
        if (this.listener != null) this.listener.onLoadingStarted(s, view);
    }

    @Override
    public final void onLoadingFailed(String s, View view, FailReason failReason) {
        // The receiver never gets onLoadingFailed itself, only onLoadingFailedWithReason with the
        // placeholder id.
        onLoadingFailedWithReason(s, view, failReason, R.drawable.ph_loading_images);
    }

    @Override
    public final void onLoadingFailedWithReason(String s, View view, FailReason failReason, int imageResId) {
        if (this.listener != null) this.listener.onLoadingFailedWithReason(s, view, failReason, imageResId);
    }

    @Override
    public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (this.listener != null) this.listener.onLoadingComplete(s, view, bitmap);
    }

    @Override
    public final void onLoadingCancelled(String s, View view) {
        if (this.listener != null) this.listener.onLoadingCancelled(s, view);
    }
}
