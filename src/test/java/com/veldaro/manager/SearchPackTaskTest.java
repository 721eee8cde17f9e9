/*
 * Checks which store packs a search returns by running SearchPackTask on a term and reading back
 * the names of the packs its callback receives. The test opens StoreActivity with the update-pack
 * extra first, and waits for StoreManager's pack-list status to reach 2 before it searches.
 * search() blocks on the task's callback, so each assertion sees a finished result. The expected
 * lists are compared element by element, so they also fix the order in which matches come back.
 */
package com.veldaro.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Which store packs a search term finds: by pack name, keyword or designer, ignoring case; nothing for no term. */
@RunWith(AppTestRunner.class)
public class SearchPackTaskTest {

    /**
     * Robolectric's application context, passed to the task and to StoreManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> search(String term) throws Exception {
        // A one-element array lets the lambda store the result. It stays null until the task
        // answers, and waitFor polls for that.
        final KeyboardPacks[] found = {null};
        new SearchPackTask(context, packs -> found[0] = packs).execute(term);
        AppTestRunner.waitFor(() -> found[0] != null);
        // Only names are compared, so two packs with the same name could not be told apart here.
        List<String> names = new ArrayList<>();
        for (KeyboardPack pack : found[0].getPacks()) {
            names.add(pack.getPackName());
        }
        return names;
    }

    @Test
    public void matchesNameKeywordOrDesignerIgnoringCase() throws Exception {
        // The store screen loads the store's packs from the stand-in server.
        Intent open = new Intent(context, StoreActivity.class).putExtra(StoreActivity.KEY_NEED_UPDATE_PACK, true);
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, open).setup();
        // Every search below runs after this wait, against the pack list the store screen loaded.
        AppTestRunner.waitFor(() -> StoreManager.getInstance(context).getGetPackListStatus() == 2);

        assertEquals(List.of("Candy Pop"), search("CANDY"));
        // List equality depends on order, so "Pastel Basic" must come before "Sakura".
        assertEquals(List.of("Pastel Basic", "Sakura"), search("Pink"));
        assertEquals(List.of("Sakura", "Galaxy", "Cookie"), search("hana lab"));
        // Part of a word is enough for a match.
        assertEquals(List.of("Cookie"), search("swee"));
        // An empty term returns no packs at all, not every pack.
        assertEquals(List.of(), search(""));
        assertEquals(List.of(), search("rainbow"));
        // Takes the store screen through its remaining lifecycle so it does not outlive the test.
        store.pause().stop().destroy();
    }
}
