/*
 * Sets the controller's info view to VISIBLE as soon as the show slide animation starts, so the
 * view is seen while it slides in. End and repeat need no action.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {

    final PoiMapController controller;

    ShowAnimationListener(PoiMapController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        controller.infoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
