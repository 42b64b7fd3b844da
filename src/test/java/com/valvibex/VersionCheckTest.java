/*
 * Checks the version check that runs when LoginActivity launches. A server Version of 1.0.10 must
 * bring the "found new version" toast, while 0.9.12 and 1.0.0 must bring none.
 */
package com.valvibex;

import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import org.junit.Test;

public class VersionCheckTest extends AppTest {

	@Test
	public void aNewerVersionOnTheServerIsAnnounced() throws Exception {
		server.data.addProperty("Version", "1.0.10");
		LoginActivity login = launch();
		waitFor(() -> login.getString(R.string.foundnewversion).equals(toast()));
	}

	@Test
	public void anOlderOrTheSameVersionSaysNothing() throws Exception {
		server.data.addProperty("Version", "0.9.12");
		launch();
		server.data.addProperty("Version", "1.0.0");
		launch();
		// requests run one after another: once this one is done, the version checks have answered
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		// No toast is meaningful only once the checks have answered, so the test waits until this
		// task is FINISHED.
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(toast());
	}
}
