/*
 * Shows one tutorial page, a styled text and an image, both passed in as arguments by newInstance
 * and read back in onCreateView. onDestroy clears the image from its view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

public final class TutorialPageFragment extends BaseMessageFragment {

    private ImageView imageView;

    /**
     * The text and the image resource id travel in the argument bundle, which the fragment reads
     * when its view is created.
     */
    public static TutorialPageFragment newInstance(String text, int imageResId) {
        TutorialPageFragment fragment = new TutorialPageFragment();

        Bundle args = new Bundle();
        args.putString("ARG_TEXT", text);
        args.putInt("ARG_IMAGE_RES", imageResId);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.tutorial_page, container, false);

        TextView txtMsg = (TextView)view.findViewById(R.id.tutorial_text);
        ViewStyler.applyTypeface(txtMsg, ViewStyler.FontSlot.custom1);
        txtMsg.setText(args.getString("ARG_TEXT"));
        imageView = (ImageView)view.findViewById(R.id.tutorial_image);
        imageView.setImageResource(args.getInt("ARG_IMAGE_RES"));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Setting the drawable to null drops the view's reference to the image once the fragment
        // is destroyed.
        imageView.setImageDrawable(null);
    }
}
