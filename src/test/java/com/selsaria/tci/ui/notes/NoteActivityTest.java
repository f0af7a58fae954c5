/*
 * Exercises POI notes end to end. A detail screen for a fixture POI opens NoteActivity, write
 * fills title and text, clicks the action button and waits for the screen to finish, and the saved
 * rows are then read straight from ManifestRepository's noteDao. Notes belong to the signed-in
 * user, so DetailFixtures.signIn runs before any write, and switching to another user hides the
 * earlier notes. The detail screen is paused and resumed before its notes container is counted, so
 * the list is expected to reload on resume.
 */
package com.selsaria.tci.ui.notes;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import testutil.ProcessStateReset;
import testutil.StubPois;
import unnamed.ManifestRepository;

/** Notes on a POI: written from its detail screen, kept for the signed-in user, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubPois.load();
    }

    /**
     * Returns the controller, not just the activity, so a test can later pause and resume this
     * same detail instance.
     */
    private ActivityController<PoiDetailActivity> detail(int id) {
        PoiDetailActivity.start(app, poi(id));
        ActivityController<PoiDetailActivity> controller = Robolectric.buildActivity(PoiDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /**
     * Idles the main looper after setup so that work posted while the note screen was created has
     * run before the caller asserts.
     */
    private NoteActivity open(Intent intent) {
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Saving finishes the screen asynchronously, so waitFor polls isFinishing. Callers must not
     * read the dao until this returns.
     */
    private void write(NoteActivity screen, String title, String text) throws Exception {
        screen.titleField.setText(title);
        screen.textField.setText(text);
        screen.actionButton.performClick();
        waitFor(screen::isFinishing);
    }

    private ViewGroup notesOn(PoiDetailActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.item_detail_notes_container);
    }

    @Test
    public void newNoteIsSavedForTheUserOnlyWithTitleAndTextAndListedOnReturn() throws Exception {
        signIn(app, "anna@example.com");
        ActivityController<PoiDetailActivity> controller = detail(1002);
        controller.get().findViewById(R.id.item_detail_btn_notes).performClick();
        NoteActivity note = open(shadowOf(controller.get()).getNextStartedActivity());

        assertEquals(app.getString(R.string.toolbar_title_new_note), note.titleView.getText().toString());
        // A new note hides delete as INVISIBLE, which keeps its space. The action button stays
        // disabled until both title and text are non-empty.
        assertEquals(View.INVISIBLE, note.deleteButton.getVisibility());
        assertFalse(note.actionButton.isEnabled());
        note.titleField.setText("dinner");
        assertFalse(note.actionButton.isEnabled());
        note.textField.setText("Ask for the frico.");
        assertTrue(note.actionButton.isEnabled());
        write(note, "dinner", "Ask for the frico.");

        // The row is read straight from the dao, so the stored values are checked and not what the
        // screen shows.
        List<TCINote> stored = ManifestRepository.getInstance().noteDao.queryForAll();
        assertEquals("anna@example.com", stored.get(0).userId);
        // The title typed as "dinner" is stored as "DINNER", so titles are upper-cased on save.
        // userId is the signed-in email.
        assertEquals("DINNER", stored.get(0).title);
        // pause().resume() on the same detail instance is what brings the new note into its list.
        controller.pause().resume();
        assertEquals(1, notesOn(controller.get()).getChildCount());
        assertEquals("DINNER", text(notesOn(controller.get()).getChildAt(0), R.id.notes_detail_list_item_title));

        // After signing in as another user, a new detail screen for the same POI lists no notes,
        // so the list is filtered by the current user.
        signIn(app, "marco@example.com");
        assertEquals(0, notesOn(detail(1002).get()).getChildCount());
    }

    @Test
    public void signedOutUsersAreAskedToSignInFirst() {
        // No user is signed in in this test.
        PoiDetailActivity screen = detail(1002).get();
        screen.findViewById(R.id.item_detail_btn_notes).performClick();
        assertEquals(app.getString(R.string.home_activity_favorites_notes_access_required_label), dialogMessage());
        // Signed out, the notes button only shows the access-required dialog and starts no
        // activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void storedNoteOpensReadOnlyThenIsEditedAndDeleted() throws Exception {
        signIn(app, "anna@example.com");
        // startNewNote is called directly with the application context, which creates the note
        // without going through a detail screen.
        NoteActivity.startNewNote(app, poi(1002));
        write(open(shadowOf(app).getNextStartedActivity()), "dinner", "Ask for the frico.");
        ActivityController<PoiDetailActivity> controller = detail(1002);
        notesOn(controller.get()).getChildAt(0).performClick();

        NoteActivity note = open(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("DINNER", note.titleView.getText().toString());
        // A stored note opens read-only. The action button first unlocks the text and switches the
        // toolbar to the edit title; the next click, inside write, saves.
        assertFalse(note.textField.isEnabled());
        note.actionButton.performClick();
        assertTrue(note.textField.isEnabled());
        assertEquals(app.getString(R.string.toolbar_title_edit_note), note.titleView.getText().toString());
        write(note, "DINNER", "Closed on Mondays.");
        assertEquals("Closed on Mondays.", ManifestRepository.getInstance().noteDao.queryForAll().get(0).text);

        // The stored row's id in ACTIVITY_EXTRA_NOTE_ID is enough to reopen the note. Delete asks
        // for confirmation, and the row disappears only after the positive button.
        note = open(new Intent(app, NoteActivity.class).putExtra("ACTIVITY_EXTRA_NOTE_ID", ManifestRepository.getInstance().noteDao.queryForAll().get(0).id));
        note.deleteButton.performClick();
        assertEquals(app.getString(R.string.note_delete_dialog_message), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(note::isFinishing);
        assertTrue(ManifestRepository.getInstance().noteDao.queryForAll().isEmpty());
    }
}
