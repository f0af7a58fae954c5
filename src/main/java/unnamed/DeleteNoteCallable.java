/*
 * Background task that deletes one note row by its id; errors are printed rather than thrown, and
 * the result is null.
 */
package unnamed;

import com.selsaria.tci.core.data.pojo.TCINote;

import java.util.concurrent.Callable;

public final class DeleteNoteCallable implements Callable<Void> {
	final ManifestRepository repository;
	final TCINote note;

	public DeleteNoteCallable(ManifestRepository repository, TCINote note) {
		this.repository = repository;
		this.note = note;
	}

	@Override
	public final Void call() {
		return deleteNote();
	}

	private Void deleteNote() {
		try {
			repository.noteDao.deleteById(note.id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
