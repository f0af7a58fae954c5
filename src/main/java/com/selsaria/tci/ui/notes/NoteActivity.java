/*
 * Creates, views, edits and deletes a single note tied to a point of interest. startNewNote passes
 * a POI id and startEditNote passes a note id, with Integer.MIN_VALUE marking the absent one.
 * onCreate looks the ids up in ManifestRepository and finishes if neither resolves. The check
 * button first switches from viewing to editing, then saves. Save and delete each run a callable
 * on Task.BACKGROUND_EXECUTOR and continue on the UI thread with a handler that reports to a
 * Callback, which finishes the screen on success or shows an error.
 */
package com.selsaria.tci.ui.notes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.Callback;
import unnamed.ManifestRepository;
import unnamed.DeleteNoteCallable;
import unnamed.NoteDeletedHandler;
import unnamed.NoteSavedHandler;
import unnamed.SaveNoteCallable;
import bolts.Task;
import unnamed.ViewStyler;
import unnamed.ViewStyler.FontSlot;

public class NoteActivity extends TCIBaseActivity {


    /**
     * Decides what the action button does; it is changed only through setEditing, which also
     * enables or disables the fields.
     */
    protected boolean isEditing;
    /**
     * Holds either the note found by id or a new one built from the POI in onCreate.
     */
    protected TCINote note;
    protected ImageView actionButton;
    protected ImageView deleteButton;
    protected EditText titleField;
    protected EditText textField;


    @Override
    protected final int getLayoutId() {
        return R.layout.notes_activity;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewStyler.addPaddingView(leftContainer);


        // Hidden for new notes, so delete is offered only for notes that came from the repository.
        deleteButton = ViewStyler.addImageButton(rightContainer, R.drawable.ic_delete_white_24dp, R.color.toolbar_icons);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NoteActivity activity = NoteActivity.this;
                // Deletion runs only after the positive button; the negative button has no
                // listener and just closes the dialog.
                ViewStyler.createAlertDialog(activity, R.string.note_delete_dialog_message, R.string.note_delete_dialog_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        final ManifestRepository repository = ManifestRepository.getInstance();
                        // Read when the button is pressed, so the note as it stands then is the
                        // one deleted.
                        final TCINote note = activity.note;
                        final Callback callback = new Callback() {
                            @Override
                            public void onSuccess(Object result) {
                                // finish is posted to the UI thread, whatever thread calls
                                // onSuccess.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                activity.showMessageRes(R.string.common_undefined_error, true);
                            }

                        };
                        // Delete the note, then report through the callback
                        Task.call(new DeleteNoteCallable(repository, note), Task.BACKGROUND_EXECUTOR).continueWith(new NoteDeletedHandler(repository, callback), Task.UI_THREAD_EXECUTOR);
                    }
                }, R.string.note_delete_dialog_btn_negative, null);
            }
        });


        actionButton = ViewStyler.addImageButton(rightContainer, R.drawable.ic_check_white_24dp, R.color.toolbar_icons);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In view mode the first tap only unlocks the fields; a later tap while editing
                // saves.
                if (isEditing) {
                    saveNote();
                } else {
                    setEditing(true);
                    setTitle(R.string.toolbar_title_edit_note);
                }
            }
        });


        titleField = ViewStyler.applyTypeface((EditText) findViewById(R.id.notes_activity_title), FontSlot.custom2);
        textField = ViewStyler.applyTypeface((EditText) findViewById(R.id.notes_activity_text), FontSlot.custom1);
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Dims the action button unless both title and text are non-empty; this applies in
                // view mode as well.
                ViewStyler.setEnabledAlpha(actionButton, !(titleField.getText().length() <= 0 || textField.getText().length() <= 0), true);
            }

            @Override
            public final void afterTextChanged(final Editable s) {

            }
        };
        titleField.addTextChangedListener(textWatcher);
        textField.addTextChangedListener(textWatcher);
        // Typed title text is upper-cased as it enters the field.
        titleField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Called directly with placeholder arguments, which the watcher ignores, to set the button
        // state before any text is loaded.
        textWatcher.onTextChanged(null, 0, 0, 0);


        // Integer.MIN_VALUE marks a missing id; the two start methods always set one of the two
        // extras to it.
        final int poiItemId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);
        final int noteId = getIntent().getIntExtra("ACTIVITY_EXTRA_NOTE_ID", Integer.MIN_VALUE);

        final TCIPoi poiItem = (poiItemId == Integer.MIN_VALUE) ? null : ManifestRepository.getInstance().getPoiById(poiItemId);
        final TCINote note = (noteId == Integer.MIN_VALUE) ? null : ManifestRepository.getInstance().getNoteById(noteId);
        if (poiItem == null && note == null) {
            finish();

        } else {
            this.note = note;
            if (this.note == null) {
                deleteButton.setVisibility(View.INVISIBLE);
                setTitle(R.string.toolbar_title_new_note);

                // A new note carries the current user's e-mail and the POI's id and title, and
                // opens in editing mode.
                this.note = new TCINote();
                this.note.userId = AccountManager.getCurrentUser(this).email;
                this.note.poiId = poiItem.id;
                this.note.poiName = poiItem.getTitle().toString();
                setEditing(true);

            } else {
                // An existing note opens read-only, with its title shown in the toolbar.
                setTitle(this.note.title);
                titleField.setText(this.note.title);
                textField.setText(this.note.text);
                setEditing(false);

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (isEditing) {
            final Handler handler = new Handler();
            // After 1000 ms the keyboard is requested for the title field if it is empty,
            // otherwise for the text field.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showSoftInput((titleField.length() <= 0) ? titleField : textField);
                }
            }, 1000);
        }
    }


    protected final void saveNote() {
        // Stamped with the current time in milliseconds since the epoch just before storing.
        note.lastModification = System.currentTimeMillis();
        note.title = titleField.getText().toString().toUpperCase();
        note.text = textField.getText().toString();

        final NoteActivity activity = this;
        final ManifestRepository repository = ManifestRepository.getInstance();
        // Captured for the callable so the note object handed to the repository is fixed at this
        // point.
        final TCINote note = this.note;
        final Callback callback = new Callback() {
            @Override
            public void onSuccess(Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                activity.showMessageRes(R.string.common_undefined_error, true);
            }

        };
        // Store the note, then report through the callback
        Task.call(new SaveNoteCallable(repository, note), Task.BACKGROUND_EXECUTOR).continueWith(new NoteSavedHandler(repository, callback), Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Besides the flag, it toggles both fields, swaps the icon between check (editing) and edit
     * (viewing), and asks for soft input on the first empty field, or the text field if the title
     * has text.
     */
    protected final void setEditing(boolean isEditing) {
        this.isEditing = isEditing;

        titleField.setEnabled(this.isEditing);
        textField.setEnabled(this.isEditing);

        actionButton.setImageResource((this.isEditing) ? R.drawable.ic_check_white_24dp : R.drawable.ic_edit_white_24dp);
        AppUtils.showSoftInput((titleField.length() <= 0) ? titleField : textField);
    }


    public static void startNewNote(@NonNull final Context context, @NonNull final TCIPoi poiItem) {
        // The note id is set to Integer.MIN_VALUE so onCreate takes the new-note path.
        context.startActivity(new Intent(context, NoteActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poiItem.id).putExtra("ACTIVITY_EXTRA_NOTE_ID", Integer.MIN_VALUE));
    }


    public static void startEditNote(@NonNull final Context context, @NonNull final TCINote note) {
        // The POI id is set to Integer.MIN_VALUE so onCreate loads the note by its id.
        context.startActivity(new Intent(context, NoteActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE).putExtra("ACTIVITY_EXTRA_NOTE_ID", note.id));
    }


}
