/*
 * Builds the player's object graph with Dagger from the desktop module and test storage, then
 * sends each report command to PlayerShell and checks the answer's first line. One advertisement
 * is added to the AdProvider beforehand so the ads table has a row. The other reports run on a
 * player with no feeds or social items.
 */
package com.torsara.player.util.shell;

import com.torsara.player.DesktopPlayerModule;
import com.torsara.player.TorsaraApplication;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.app.DesktopPlayerTest;
import com.torsara.player.util.shell.command.ShellCommand;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;
import com.torsara.testutil.TestGdx;

import java.util.List;

import dagger.ObjectGraph;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each report command of the player's shell, as the desktop graph builds the shell.
 */
public class PlayerShellTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Runs one command line and returns its first line trimmed. Every answer must end with an
     * empty line, which the check on the last element enforces.
     */
    private static String first(PlayerShell shell, String line) {
        List<String> answer = shell.onShellInput(ShellCommand.parse(line));
        assertEquals("", answer.get(answer.size() - 1));
        return answer.get(0).trim();
    }

    @Test
    public void reportCommandsAnswerWithTheirTables() throws Exception {
        TestGdx.installFiles(_folder.newFolder("storage"));
        // The graph is created only after TestGdx has been given its storage folder.
        ObjectGraph graph = ObjectGraph.create(new DesktopPlayerModule(new TorsaraApplication()), new DesktopPlayerTest.TestStorage(_folder.getRoot()));
        Advertisement ad = new Advertisement();
        ad.setId("ad-1");
        ad.setAdvertisementType(AdvertisementType.Graphics);
        graph.get(AdProvider.class).addAdvertisement(ad);
        PlayerShell shell = graph.get(PlayerShell.class);

        assertTrue(first(shell, "timers").startsWith("Timer Name"));
        assertTrue(first(shell, "temptimers").startsWith("Timer Name"));
        assertTrue(first(shell, "messages").startsWith("Successful"));
        assertTrue(first(shell, "pending").startsWith("Id"));
        // With nothing to show, feeds answers with the shell's no-response text and socialitems
        // with "No results."
        assertEquals("Command did not return any response.", first(shell, "feeds"));
        assertEquals("No results.", first(shell, "socialitems all"));
        List<String> ads = shell.onShellInput(ShellCommand.parse("ads"));
        // The ad's row is the third line, after the header and the line below it.
        assertTrue(ads.get(0).startsWith("Id") && ads.get(2).startsWith("ad-1"));
        // requestsocial only confirms the request; it does not wait for any items.
        assertEquals("Social items requested.", first(shell, "requestsocial"));
    }
}
