package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veldaro.helper.Helper;
import com.veldaro.testing.AppTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Dictionary lookups behind the suggestion bar, on the bundled dictionaries as the first run installs them. */
@RunWith(AppTestRunner.class)
public class AutoCorrectHelperTest {

    private static Map lookUp(String dictionary, boolean thai, String word, boolean capital) {
        Context app = RuntimeEnvironment.getApplication();
        Helper.copyAutoCorrectBundleAssetsToStorage(app);
        new AutoCorrectHelper(app, dictionary, thai);
        return AutoCorrectHelper.getArrayAutoCorrection(word, capital);
    }

    @Test
    public void englishCompletesAPrefixAndCorrectsATypo() {
        Map completed = lookUp("eng_dict.db", false, "hel", false);
        assertEquals(Arrays.asList("hello", "help"), completed.get("auto_complete"));
        assertEquals(Collections.emptyList(), completed.get("auto_correct"));

        assertEquals(Arrays.asList("Hello", "Help"), lookUp("eng_dict.db", false, "Hel", true).get("auto_complete"));

        // "wprd": no word starts with it; words of its length that start with "w" and end in "d", or have "r"
        // before their last letter, are offered instead.
        List<String> corrected = (List<String>) lookUp("eng_dict.db", false, "wprd", false).get("auto_correct");
        assertTrue(corrected.containsAll(Arrays.asList("word", "work", "were")));
        assertEquals(3, corrected.size());
    }

    @Test
    public void thaiUnknownRunCommitsItsStartAndSuggestsTheRest() {
        // "ฉันกิ" is "ฉัน" followed by the start of "กิน": the first three characters are to be committed, "กิน" offered.
        Map result = lookUp("thai_dict.db", true, "ฉันกิ", false);
        assertEquals(Collections.singletonList("กิน"), result.get("auto_correct"));
        assertEquals(3, result.get("commit_index"));
    }

    @Test
    public void missingDictionaryGivesNoAnswer() {
        assertEquals(null, lookUp("", false, "hel", false));
    }
}
