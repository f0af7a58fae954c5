/*
 * Styles and builds UI elements. It maps numbered font slots to typefaces from FontManager and
 * applies them to single views, paints or whole view trees. It inflates toolbar and tab views into
 * a parent and gives them pressed-state colours. It builds dialogs and snackbars whose text runs
 * through the same typeface walk. It holds no per-view state; the static alpha values are the only
 * shared state, and they are read by setEnabledAlpha.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A collection of several useful methods for styling the performing view elements
 */
public final class ViewStyler {

    /**
     * Alpha for enabled views in setEnabledAlpha; disabledAlpha and dimmedAlpha below are its two
     * disabled levels.
     */
    private static float enabledAlpha = 1.0f;

    private static float disabledAlpha = 0.5f;

    private static float dimmedAlpha = 0.25f;


    public static final class FontSlot {

        public static final int custom1 = 1;
        public static final int custom2 = 2;
        public static final int custom3 = 3;
        public static final int custom4 = 4;
        public static final int custom5 = 5;
        public static final int custom6 = 6;
        public static final int custom7 = 7;
        public static final int custom8 = 8;

        /**
         * Lists every slot constant in order, custom1 to custom8, so the values 1 to 8 match the
         * cases in getTypeface.
         */
        private static final int[] slots = new int[] {
            custom1, custom2, custom3, custom4, custom5, custom6, custom7, custom8
        };

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return slots.clone();
        }

        protected FontSlot() { /* protected constructor to prevent instantiation */ }

    }

    /**
     * Text roles for applyStyle, each naming the font slot it uses.
     */
    public static final class TextStyle {

        /**
         * SUBTITLE and LABEL both map to custom3 and so render with the same typeface.
         */
        public static final int TITLE = FontSlot.custom5;
        public static final int SUBTITLE = FontSlot.custom3;
        public static final int BODY = FontSlot.custom1;
        public static final int LABEL = FontSlot.custom3;

    }

    /**
     * Applies the font slot of a TextStyle role; returns the view so calls can be chained.
     */
    public static <T extends TextView> T applyStyle(T tv, int style) {
        return applyTypeface(tv, style);
    }


    /**
     * Maps a slot to a FontManager family. A slot outside 1 to 8 falls through the switch and
     * yields null, which the applyTypeface overloads treat as "leave unchanged".
     */
    private static Typeface getTypeface(int slot) {

        Typeface tf = null;

        switch (slot) {

            case FontSlot.custom1:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom1);
                break;

            case FontSlot.custom2:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom2);
                break;

            case FontSlot.custom3:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom3);
                break;

            case FontSlot.custom4:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom4);
                break;

            case FontSlot.custom5:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom5);
                break;

            case FontSlot.custom6:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom6);
                break;

            case FontSlot.custom7:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom7);
                break;

            case FontSlot.custom8:
                tf = FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom8);
                break;
        };

        return tf;
    }

    public static <T extends Paint> T applyTypeface(T p, int slot) {

        Typeface tf = getTypeface(slot);
        // A null target or an unknown slot returns the input untouched instead of throwing.
        if (p == null || tf == null) {
            return p;
        }
        p.setTypeface(tf);

        return p;
    }

    public static <T extends TextView> T applyTypeface(T tv, int slot) {

        Typeface tf = getTypeface(slot);
        if (tv == null || tf == null) {
            return tv;
        }
        tv.setTypeface(tf);

        return tv;
    }

    public static View addPaddingView(ViewGroup parent) {

        // Inflating with attachToRoot false and then calling addView gives the view layout params
        // from the parent's type while still returning the inflated view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_toolbar_padding_view, parent, false);
        parent.addView(view);

        return view;
    }

    public static ImageView addImageButton(ViewGroup parent, int imageResId, int color) {

        ImageView image = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_toolbar_image_button, parent, false);
        parent.addView(image);
        image.setImageResource(imageResId);

        // applyColorTheme tints the icon and adds the pressed highlight background; the cast holds
        // because the same ImageView is returned.
        return (ImageView) applyColorTheme(image, color);
    }

    public static ImageView addImageView(ViewGroup parent) {

        ImageView image = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_toolbar_image_view, parent, false);
        parent.addView(image);
        // Every image view added here shows the same fixed drawable; callers cannot choose the
        // image.
        image.setImageResource(R.drawable.pictogram_top);

        return image;
    }

    public static TextView addToolbarButton(ViewGroup parent, int labelResId, int color, int fontSlot) {

        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_toolbar_button, parent, false);
        // The typeface is set before the view is added, and applyTypeface returns the same view,
        // or null if inflation gave null.
        tv = ViewStyler.applyTypeface(tv, fontSlot);
        parent.addView(tv);

        tv.setText(labelResId);
        // Clears the inflated background so only the stateful text colour shows the pressed state.
        tv.setBackgroundResource(android.R.color.transparent);
        setStatefulTextColor(tv, color);

        return tv;
    }

    /**
     * colorResId is a colour resource id, not a colour value. An ImageView also gets its image
     * tinted, and every view gets the pressed-highlight background from createPressedDrawable. A
     * null view is returned as null.
     */
    public static View applyColorTheme(View view, int colorResId) {

        if (view == null) return view;

        int color = ContextCompat.getColor(view.getContext(), colorResId);

        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }

        if (view != null) {

            color = ContextCompat.getColor(view.getContext(), colorResId);
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable, which has the same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(createPressedDrawable(color));
            } else {
                view.setBackgroundDrawable(createPressedDrawable(color));
            }
        }

        return view;
    }

    public static View addTabView(ViewGroup parent, int labelResId) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_bottom_bar_tab, parent, false);
        parent.addView(view);

        // The tab layout must contain tab_label, tab_indicator and tab_icon; setTabSelected and
        // styleTabOnCorporate look them up by these ids.
        TextView label = (TextView) view.findViewById(R.id.tab_label);
        label.setText(labelResId);

        return view;
    }

    /**
     * Selected tabs get the corporate colour on both the indicator strip and the icon tint;
     * unselected tabs get a transparent indicator and the light text colour on the icon.
     */
    public static View setTabSelected(@NonNull View view, boolean selected, int selectedIconDrawable, int unselectedIconDrawable) {

        if (selected) {
            view.findViewById(R.id.tab_indicator).setBackgroundResource(R.color.corporate_color);
            ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(selectedIconDrawable);
            ((ImageView) view.findViewById(R.id.tab_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.corporate_color));
        } else {
            view.findViewById(R.id.tab_indicator).setBackgroundResource(android.R.color.transparent);
            ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(unselectedIconDrawable);
            ((ImageView) view.findViewById(R.id.tab_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.text_color_light_high));
        }

        return view;
    }

    /**
     * For tabs placed on the corporate-coloured background: the indicator is hidden, and the label
     * and icon use the colour meant for that background.
     */
    public static View styleTabOnCorporate(View view, int iconDrawable) {

        view.findViewById(R.id.tab_indicator).setBackgroundResource(android.R.color.transparent);
        TextView tv = (TextView) view.findViewById(R.id.tab_label);
        tv.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_color_on_corporate_bg));
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(iconDrawable);
        ((ImageView) view.findViewById(R.id.tab_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.text_color_on_corporate_bg));

        return view;
    }

    public static void setEnabledAlpha(View view, boolean enabled) {
        setEnabledAlpha(view, enabled, false);
    }

    /**
     * The alpha is picked as follows: enabled gives 1.0; disabled gives 0.25 if dimmed, else 0.5.
     * The enabled flag is set along with the alpha, so a dimmed view also stops taking input.
     */
    public static void setEnabledAlpha(View view, boolean enabled, boolean dimmed) {

        if (view == null) return;

        view.setEnabled(enabled);
        view.setAlpha(enabled ? enabledAlpha : (dimmed ? dimmedAlpha : disabledAlpha));
    }

    public static View setBackgroundCompat(View view, Drawable drawable) {

        if (view == null) return view;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        return view;
    }

    /**
     * Builds a two-state ColorStateList. The lookup takes the first matching entry, so a pressed
     * view matches only the second entry and gets the same colour at alpha 127. For example,
     * 0xFF336699 becomes 0x7F336699 while pressed, and any alpha in the resource colour itself is
     * replaced.
     */
    public static View setStatefulTextColor(TextView tv, int colorResId) {

        if (tv == null) return tv;

        int color = ContextCompat.getColor(tv.getContext(), colorResId);
        int[][] states = new int[][] { new int[] { -android.R.attr.state_pressed }, new int[] { android.R.attr.state_pressed } };
        int[] colors = new int[] {
            color, Color.argb(127, Color.red(color), Color.green(color), Color.blue(color))
        };
        
        tv.setTextColor(new ColorStateList(states, colors));

        return tv;
    }

    public static View applyTypefaceToTree(View tree, int fontSlot) {
        return applyTypefaceToTree(tree, fontSlot, false);
    }

    /**
     * Walks the tree depth-first and restyles each TextView it meets, which includes subclasses
     * such as buttons and edit fields. A TextView ends the descent. Views that are neither
     * TextViews nor ViewGroups have no children and are left as they are.
     */
    public static View applyTypefaceToTree(View tree, int fontSlot, boolean setAllCapsToFalse) {

        if (tree == null) return tree;

        if (tree instanceof TextView) {
            applyTypeface((TextView) tree, fontSlot);
            if (setAllCapsToFalse) {
                ((TextView) tree).setAllCaps(false);
            }
        } else {
            int numberOfChildren = 0;
            if (tree instanceof ViewGroup) {
                numberOfChildren = ((ViewGroup) tree).getChildCount();
            }
            for (int i = 0; i < numberOfChildren; i++) {
                applyTypefaceToTree(((ViewGroup) tree).getChildAt(i), fontSlot, setAllCapsToFalse);
            }
        }

        return tree;
    }

    /**
     * The same walk as applyTypefaceToTree, but each TextView also gets a colour value (not a
     * resource id) and a single-line flag. End ellipsizing is set only when ellipsize is true;
     * false leaves any existing setting in place.
     */
    protected static View applyTextStyle(View tree, int fontSlot, int color, boolean singleLine, boolean ellipsize) {

        if (tree == null) return tree;

        if (tree instanceof TextView) {
            applyTypeface((TextView) tree, fontSlot);
            ((TextView) tree).setTextColor(color);
            ((TextView) tree).setSingleLine(singleLine);
            if (ellipsize) {
                ((TextView) tree).setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            int numberOfChildren = 0;
            if (tree instanceof ViewGroup) {
                numberOfChildren = ((ViewGroup) tree).getChildCount();
            }
            for (int i = 0; i < numberOfChildren; i++) {
                applyTextStyle(((ViewGroup) tree).getChildAt(i), fontSlot, color, singleLine, ellipsize);
            }
        }

        return tree;
    }

    /**
     * textSizePx is in pixels. ImageView drawables, where set, are tinted with primaryColor; hints
     * take secondaryColor.
     */
    public static View applyTextColors(View tree, int textSizePx, int primaryColor, int secondaryColor) {

        if (tree == null) return tree;

        if (tree instanceof TextView) {
            ((TextView) tree).setTextColor(primaryColor);
            ((TextView) tree).setHintTextColor(secondaryColor);
            ((TextView) tree).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        } else if (tree instanceof ImageView) {
            Drawable icon = ((ImageView) tree).getDrawable();
            if (icon != null) {
                // SRC_ATOP keeps the drawable's shape and transparency and replaces its colours.
                // The drawable is set back afterwards so the view draws the filtered version.
                icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                ((ImageView) tree).setImageDrawable(icon);
            }
        } else {
            int numberOfChildren = 0;
            if (tree instanceof ViewGroup) {
                numberOfChildren = ((ViewGroup) tree).getChildCount();
            }
            for (int i = 0; i < numberOfChildren; i++) {
                applyTextColors(((ViewGroup) tree).getChildAt(i), textSizePx, primaryColor, secondaryColor);
            }
        }

        return tree;
    }

    /**
     * Shows the password in plain text only while v is held down. The transformation captured here
     * is put back on release, so it must already be on editText when this is called.
     */
    public static View bindPasswordToggle(@NonNull View v, @NonNull final EditText editText) {

        final TransformationMethod transformationMethod = editText.getTransformationMethod();

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A null transformation shows the raw characters.
                        editText.setTransformationMethod(null);
                    } break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE: {
                        editText.setTransformationMethod(transformationMethod);
                        // Puts the cursor after the last character once the masking is back.
                        editText.setSelection(editText.length());
                    } break;
                }

                // Returning true consumes every touch, so v's own click or long-press handling
                // does not run.
                return true;
            }
        });

        return v;
    }

    /**
     * Builds a highlight background that shows only when pressed. Alpha 25 of 255, about 10
     * percent, applies to the whole drawable, so the pressed accent colour is faint. The empty
     * state set matches every state, so it must be added after the pressed entry or it would
     * always win. Releasing fades out over 250 ms.
     */
    private static StateListDrawable createPressedDrawable(int accentColor) {

        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(250);
        drawable.setAlpha(25);
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(accentColor));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        return drawable;
    }

    public static LayerDrawable createLayerDrawable(Context context, int[] layerDrawables, int[] layerColors) {

        // Always two layers: only the first two entries of each array are read, so shorter arrays
        // throw. Layer 0 is drawn below layer 1.
        final int numLayers = Math.min(2, 2);

        Drawable[] drawables = new Drawable[numLayers];

        for (int i = 0; i < numLayers; i++) {
            drawables[i] = ContextCompat.getDrawable(context, layerDrawables[i]);
            // SRC_ATOP keeps each drawable's shape and replaces its colours with the matching
            // layerColors entry.
            drawables[i].setColorFilter(layerColors[i], PorterDuff.Mode.SRC_ATOP);
        }

        return new LayerDrawable(drawables);
    }

    public static Drawable createBadgeDrawable(Context context, int value, int bgResId, int textColorResId) {

        // Decoded resource bitmaps may be immutable, and a Canvas can only draw into a mutable
        // bitmap, hence the ARGB_8888 copy.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), bgResId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, textColorResId));
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_primary_m));
        applyTypeface(paint, ViewStyler.FontSlot.custom2);

        int textWidth = (int) paint.measureText(String.valueOf(value));
        // ascent is negative, so the sum is minus the visible glyph height. With ascent -30 and
        // descent 8, textHeight is -22. On a 48 by 48 icon with text 20 wide, the baseline lands
        // at x = (48 - 20) / 2 = 14 and y = (48 + 22) / 2 = 35, which centres the digits
        // vertically.
        int textHeight = (int) (paint.descent() + paint.ascent());

        Canvas canvas = new Canvas(icon);
        canvas.drawText(String.valueOf(value), (icon.getWidth() - textWidth)/2, (icon.getHeight() - textHeight)/2, paint);

        return new BitmapDrawable(context.getResources(), icon);
    }

    /**
     * Recolours the scroll-overscroll glows of the list with the corporate colour by reflecting
     * into private RecyclerView members. Any failure, including a member that does not exist, is
     * swallowed, and the view is returned as it was.
     */
    public static RecyclerView tintEdgeEffects(RecyclerView recyclerView) {

        try {
            int accentColor = ContextCompat.getColor(recyclerView.getContext(), R.color.corporate_color);

            String[] methodNames = new String[] {
                "ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"
            };

            for (String methodName : methodNames) {
                // Calling RecyclerView's private ensure methods first creates the glow objects,
                // which may not exist until the first overscroll; the field reads below need them.
                Method method = RecyclerView.class.getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(recyclerView);
            }

            String[] edgeGlows = new String[] {
                "mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"
            };

            for (String edgeGlow : edgeGlows) {

                Field field = RecyclerView.class.getDeclaredField(edgeGlow);
                field.setAccessible(true);

                Object object = field.get(recyclerView);

                // The object held in each glow field wraps the platform EdgeEffect in its own
                // mEdgeEffect field.
                field = object.getClass().getDeclaredField("mEdgeEffect");
                field.setAccessible(true);

                EdgeEffect edgeEffect = (EdgeEffect) field.get(object);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // EdgeEffect.setColor exists from API 21. Before that the effect's private
                        // edge and glow drawables are tinted directly instead.
                        edgeEffect.setColor(accentColor);
                    } else {
                        String[] names = new String[] { "mEdge", "mGlow" };
                        for (String name : names) {
                            field = EdgeEffect.class.getDeclaredField(name);
                            field.setAccessible(true);

                            Drawable mDrawable = (Drawable) field.get(edgeEffect);
                            mDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                            // Detaching the callback stops the shared drawables from invalidating
                            // other views.
                            mDrawable.setCallback(null);
                        }
                    };
                } catch (Exception | NoClassDefFoundError ignored) {}

            }
        } catch (Exception | NoClassDefFoundError ignored) {}

        return recyclerView;
    }

    /**
     * The dialog cannot be closed with back or an outside touch. The caller must show it and
     * dismiss it. The message uses the custom1 font.
     */
    public static Dialog createProgressDialog(Context context, int messageResId) {

        String message = context.getResources().getString(messageResId);

        Dialog progressDialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(R.layout.progress_dialog);

        TextView messageView = (TextView) progressDialog.findViewById(R.id.progress_dialog_message);
        messageView = ViewStyler.applyTypeface(messageView, FontSlot.custom1);
        messageView.setText(message);

        return progressDialog;
    }

    public static AlertDialog createActivityNotFoundDialog(Context context) {
        // No title, since a zero title id is skipped, and one OK button that only closes the
        // dialog.
        return createAlertDialog(context, 0, R.string.activity_not_found_message, android.R.string.ok, null, 0, null);
    }

    public static AlertDialog createAlertDialog(Context context, int titleResId, int messageResId) {
        return createAlertDialog(context, titleResId, messageResId, android.R.string.ok, null, 0, null);
    }

    public static AlertDialog createAlertDialog(Context context,
                                      int messageResId, int positiveButtonResId,
                                      DialogInterface.OnClickListener onPositiveButtonClick,
                                      int negativeButtonResId, DialogInterface.OnClickListener onNegativeButtonClick) {
        // Passes 0 as the title, so the dialog has none.
        return createAlertDialog(context, 0, messageResId, positiveButtonResId, onPositiveButtonClick, negativeButtonResId, onNegativeButtonClick);
    }

    /**
     * A zero resource id leaves that title, message or button out. The builder shows the dialog,
     * so every overload returns an already visible dialog.
     */
    private static AlertDialog createAlertDialog(Context context, int titleResId, int messageResId, int positiveButtonResId,
                                         DialogInterface.OnClickListener onPositiveButtonClick,
                                         int negativeButtonResId, DialogInterface.OnClickListener onNegativeButtonClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }

        if (positiveButtonResId != 0) {
            builder.setPositiveButton(positiveButtonResId, onPositiveButtonClick);
        }

        if (negativeButtonResId != 0) {
            builder.setNegativeButton(negativeButtonResId, onNegativeButtonClick);
        }

        AlertDialog dialog = builder.show();
        // The dialog's content views exist only once it has been shown, so the typeface walk must
        // come after show().
        applyTypefaceToTree(dialog.findViewById(android.R.id.content), FontSlot.custom1, false);

        return dialog;
    }

    public static AlertDialog createListDialog(Context context, CharSequence title, ArrayAdapter<String> arrayAdapter, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        if (title != null) {
            builder.setTitle(title);
        }

        // The abort button has no listener, so pressing it only closes the dialog.
        builder.setNegativeButton(R.string.common_btn_abort, null);

        builder.setAdapter(arrayAdapter, onClickListener);

        AlertDialog dialog = builder.show();
        applyTypefaceToTree(dialog.findViewById(android.R.id.content), ViewStyler.FontSlot.custom1, false);

        return dialog;
    }

    public static Snackbar makeSnackbar(View anchor, CharSequence message, boolean shortDuration) {

        Snackbar snackbar = Snackbar.make(anchor, message, shortDuration ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
        // The typeface is applied to the snackbar's whole view tree; the returned snackbar is not
        // yet shown.
        ViewStyler.applyTypefaceToTree(snackbar.getView(), FontSlot.custom1, false);

        return snackbar;
    }

    public static void showSnackbar(View anchor, CharSequence message, boolean shortDuration) {
        makeSnackbar(anchor, message, shortDuration).show();
    }

}
