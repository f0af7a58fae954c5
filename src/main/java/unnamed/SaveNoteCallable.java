/*
 * Background task that inserts or updates one note through createOrUpdate; errors are printed, not
 * thrown, and the result is null, so the task completes normally.
 */
package unnamed;

import com.selsaria.tci.core.data.pojo.TCINote;

import java.util.concurrent.Callable;

public final class SaveNoteCallable implements Callable<Void> {
	final ManifestRepository repository;
	final TCINote note;

	public SaveNoteCallable(ManifestRepository repository, TCINote note) {
		this.repository = repository;
		this.note = note;
	}

	@Override
	public final Void call() {
		return saveNote();
	}

	private Void saveNote() {
		try {
			try {
				repository.noteDao.createOrUpdate(note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
