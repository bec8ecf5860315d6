/*
 * Checks the subtitle helpers of ContentTextUtils against real files. Each test writes EUC-KR text
 * into a temporary folder, parses or transforms it, and compares the per-language maps, masked
 * text and null HTML result with fixed values.
 */
package kr.calbeza.aiplayer.movie.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentTextUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        // The text is encoded as EUC-KR, so the Korean lines reach the parser in that charset; the
        // rule deletes the folder after each test.
        Files.write(file.toPath(), text.getBytes(Charset.forName("euc-kr")));
        return file;
    }

    @Test
    public void smiLinesAreReadPerLanguageInFileOrder() throws Exception {
        // Two ENCC lines share Start=4000 so the test can show that the first is kept and the
        // second dropped.
        File smi = write("lesson.smi", "<SAMI><BODY>\n"
                + "<SYNC Start=300><P Class=ENCC>Hello <a href=\"안녕\">friend</a>\n"
                + "<SYNC Start=300><P Class=KRCC>안녕, 친구\n"
                + "<SYNC Start=2500><P Class=ENCC>&nbsp;\n"
                + "<SYNC Start=4000><P Class=ENCC>Bye\n"
                + "<SYNC Start=4000><P Class=ENCC>Ignored\n"
                + "</BODY></SAMI>");

        LinkedHashMap<String, LinkedHashMap<Integer, String>> languages = ContentTextUtils.subtitleParse(smi);

        // Languages come back in the order they first appear in the file.
        assertEquals(Arrays.asList("ENCC", "KRCC"), Arrays.asList(languages.keySet().toArray()));
        LinkedHashMap<Integer, String> english = languages.get("ENCC");
        // Start less 500 ms, not below 0; a blank line is ""; the first text at a time stays.
        assertEquals(Arrays.asList(0, 2000, 3500), Arrays.asList(english.keySet().toArray()));
        // 300 less 500 is below 0, so both 300 lines land at 0; 4000 becomes 3500. Inline markup
        // is returned unchanged.
        assertEquals("Hello <a href=\"안녕\">friend</a>", english.get(0));
        assertEquals("", english.get(2000));
        assertEquals("Bye", english.get(3500));
        assertEquals("안녕, 친구", languages.get("KRCC").get(0));
    }

    @Test
    public void aMissingOrNonSmiFileHasNoLanguages() throws Exception {
        assertTrue(ContentTextUtils.subtitleParse(new File(folder.getRoot(), "none.smi")).isEmpty());
        // A file with no SYNC tag and not named .smi also yields an empty map.
        assertTrue(ContentTextUtils.subtitleParse(write("notes.txt", "<p class=ENCC>no sync</p>")).isEmpty());
    }

    @Test
    public void hiddenTextMasksEveryLetter() {
        // Letters of either script become one asterisk each while spaces and punctuation stay;
        // true returns the text untouched.
        assertEquals("**, ** **!", ContentTextUtils.replaceAsterisk(false, "Hi, 안녕 친구!"));
        assertEquals("Hi, 안녕 친구!", ContentTextUtils.replaceAsterisk(true, "Hi, 안녕 친구!"));
        // A null input gives empty text rather than an exception.
        assertEquals("", ContentTextUtils.fromHtml(null).toString());
    }
}
