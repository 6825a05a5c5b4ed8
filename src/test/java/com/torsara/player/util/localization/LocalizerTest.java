/*
 * Checks Localizer's string tables, which are JSON files named by language under a strings folder
 * and found through a libGDX FileHandleResolver. One test loads the shipped English table and
 * checks that each listed key resolves to text. The other writes small tables to a temporary
 * folder to show lookup falling back from the chosen language to English, then to the key itself.
 */
package com.torsara.player.util.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.player.database.TestLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizerTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Resolves every name against root, so a Localizer can be pointed at any folder holding
     * strings/en.json and its siblings.
     */
    private static FileHandleResolver resolverIn(final File root) {
        return new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return new FileHandle(new File(root, fileName));
            }
        };
    }

    @Test
    public void shippedEnglishTableHoldsEveryKeyTheCodeReads() throws Exception {
        // Locates strings/en.json on the classpath and climbs two levels, from the file to strings
        // and then to its parent, which becomes the resolver's root.
        File resources = new File(getClass().getResource("/strings/en.json").toURI()).getParentFile().getParentFile();
        Localizer localizer = new Localizer(resolverIn(resources), new ObjectMapper(), new TestLog());

        for (String key : new String[] { "NoInternet", "PoweredByTorsara", "CallToAction", "FacebookCallToAction",
                "FoursquareCallToAction", "YelpCallToAction", "Updating", "Approval", "Profanity" }) {
            // A missing key comes back as the key itself, so any result different from the key
            // shows the table has it.
            assertNotEquals(key, localizer.get(key));
        }
        // The notification text is a format string whose two %s slots are filled in order.
        assertEquals("Someone from Paris checked in at Cafe",
                String.format(localizer.get("FoursquareNotification"), "Paris", "Cafe"));
    }

    @Test
    public void fallsBackToEnglishThenToTheKey() throws Exception {
        File strings = _folder.newFolder("strings");
        Files.write(new File(strings, "en.json").toPath(), "{\"A\":\"a-en\",\"B\":\"b-en\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(strings, "de.json").toPath(), "{\"A\":\"a-de\"}".getBytes(StandardCharsets.UTF_8));
        FileHandleResolver resolver = resolverIn(_folder.getRoot());
        ObjectMapper mapper = new ObjectMapper();

        // German finds A in de.json, falls back to en.json for B, and returns the key "C" when
        // neither table has it.
        Localizer german = new Localizer(resolver, mapper, new TestLog(), "de");
        assertEquals("a-de", german.get("A"));
        assertEquals("b-en", german.get("B"));
        assertEquals("C", german.get("C"));

        // A language with no table file, and a null language, both read from English.
        assertEquals("a-en", new Localizer(resolver, mapper, new TestLog(), "fr").get("A"));
        assertEquals("a-en", new Localizer(resolver, mapper, new TestLog(), null).get("A"));
    }
}
