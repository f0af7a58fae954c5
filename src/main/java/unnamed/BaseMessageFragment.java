/*
 * Fragment base that records once, in onCreate, whether the device is a tablet, and passes
 * messages to its hosting activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selsaria.tci.core.TCIBaseActivity;

public abstract class BaseMessageFragment extends Fragment {

    public boolean isTablet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = AppUtils.isTablet(getResources());
    }

    public final void showMessage(final int resId, final boolean isShort) {
        showMessage(getResources().getString(resId), isShort);
    }

    public final void showMessage(final CharSequence message, final boolean isShort) {
        // If the fragment is detached or its host is another activity type, the message is dropped
        // without error.
        if (getActivity() != null && getActivity() instanceof TCIBaseActivity)
            ((TCIBaseActivity) getActivity()).showMessage(message, isShort);
    }

}
