/*
 * Base for the app's screens. onCreate decides between tablet and phone, locks the orientation,
 * inflates the subclass's layout, installs the toolbar and looks up the shared toolbar views,
 * styling the title with the third custom font. The title setters copy text onto that custom title
 * view. The back button can ask for confirmation before finishing, and messages appear as
 * snackbars on the main container.
 */
package com.selsaria.tci.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.tsengvn.typekit.TypekitContextWrapper;

import unnamed.AppUtils;
import unnamed.PushManager;
import unnamed.ViewStyler;

public abstract class TCIBaseActivity extends AppCompatActivity {
    public View mainContainer;
    public boolean tablet;
    public ImageView logoView;
    public TextView titleView;
    public ViewGroup leftContainer, rightContainer;
    public AppBarLayout appBarLayout;

    /**
     * Layout resource inflated in onCreate; it should contain the toolbar and container ids looked
     * up there.
     */
    protected abstract int getLayoutId();

    /**
     * Tablets get sensor landscape and phones sensor portrait. This is called only after tablet
     * has been set in onCreate, so overrides can read that field.
     */
    protected int getScreenOrientation() {
        return tablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Reset to false on every onCreate; a subclass must set it after calling super.onCreate for
     * Back to show the exit confirmation.
     */
    public boolean showExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tablet = AppUtils.isTablet(getResources());
        // The orientation is requested before the layout is inflated.
        setRequestedOrientation(getScreenOrientation());
        setContentView(getLayoutId());

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        showExitDialog = false;
        // findViewById returns null for ids missing from the subclass layout, which is why
        // titleView is null-checked in setTitle.
        mainContainer = findViewById(com.touringclub.android.friuliveneziagiulia.R.id.main_container);
        appBarLayout = (AppBarLayout) findViewById(com.touringclub.android.friuliveneziagiulia.R.id.app_bar_layout);
        logoView = (ImageView) findViewById(com.touringclub.android.friuliveneziagiulia.R.id.toolbar_logo);

        leftContainer = (ViewGroup) findViewById(com.touringclub.android.friuliveneziagiulia.R.id.toolbar_left_container);
        rightContainer = (ViewGroup) findViewById(com.touringclub.android.friuliveneziagiulia.R.id.toolbar_right_container);

        titleView = ViewStyler.applyTypeface(
            (TextView) findViewById(com.touringclub.android.friuliveneziagiulia.R.id.toolbar_title),
            ViewStyler.FontSlot.custom3
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes sure the push manager is set up
        PushManager.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        if (showExitDialog) {
            // The positive button dismisses the dialog and finishes the activity, and any
            // exception from dismiss is swallowed so finish still runs. The negative button has no
            // listener.
            ViewStyler.createAlertDialog(
                    this, com.touringclub.android.friuliveneziagiulia.R.string.exit_dialog_message,
                    com.touringclub.android.friuliveneziagiulia.R.string.exit_dialog_btn_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    }, com.touringclub.android.friuliveneziagiulia.R.string.exit_dialog_btn_negative, null
            );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // A layout without a toolbar view skips action bar setup instead of passing null to the
        // superclass.
        if (toolbar != null)
            super.setSupportActionBar(toolbar);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Typekit wrapper goes on the base context so inflated views pick up its fonts, while
        // MultiDex is installed using the unwrapped context.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
        MultiDex.install(newBase);
    }

    @Override
    public void setTitle(int titleId) {
        // Sets the activity title first, then copies it onto the custom toolbar title when that
        // view exists.
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Resolves the string resource and delegates to showMessage, so both paths anchor the snackbar
     * on mainContainer.
     */
    public final void showMessageRes(int messageResourceId, boolean shortDuration) {
        showMessage(getResources().getString(messageResourceId), shortDuration);
    }

    public final void showMessage(CharSequence message, boolean shortDuration) {
        ViewStyler.showSnackbar(mainContainer, message, shortDuration);
    }

}
