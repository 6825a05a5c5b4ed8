/*
 * Checks AndroidDownloader against a LoopbackServer that serves three paths: a text file, a small
 * JPEG and an XML error body. The download helper runs one download and checks that the listener
 * callback agrees with the object's final status. The single test then walks through a plain
 * success, a converted image, a rejected body, a host that cannot resolve and a refused
 * connection.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torsara.player.database.TestLog;
import com.torsara.player.service.download.AndroidDownloader;
import com.torsara.player.service.download.IDownloadCompletionListener;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.torsara.testutil.LoopbackServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AndroidDownloader runs curl through the RootTools stand-in against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AndroidDownloaderTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    private LoopbackServer _server;

    @Before
    public void startServer() throws IOException {
        // A 4x4 RGB image, black by default, is encoded as JPEG so the server has a real image
        // body to serve.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        _server = new LoopbackServer();
        _server.put("/file.txt", "hello");
        _server.put("/photo.jpg", 200, jpeg.toByteArray());
        _server.put("/answer", "<?xml version=\"1.0\"?><error/>");
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /**
     * The target file sits in the temporary folder under the given name, so each run starts with
     * no earlier download present.
     */
    private DownloadObject download(String url, String name) {
        DownloadObject obj = new DownloadObject(name, url, new File(_folder.getRoot(), name).getPath());
        // A one-element array lets the anonymous listener write back to a local variable.
        final String[] result = new String[1];
        new AndroidDownloader(new TestLog()).download(obj, new IDownloadCompletionListener() {
            @Override
            public void onDownloadComplete(DownloadObject downloadObject, Object state) {
                result[0] = "complete";
            }

            @Override
            public void onDownloadFailed(DownloadObject downloadObject, Object state) {
                result[0] = "failed";
            }
        }, null, 30);
        // Reading result right after download() expects the listener to have fired before download
        // returns. A COMPLETED object must have called onDownloadComplete and any other status
        // onDownloadFailed; a null result fails both cases.
        assertEquals(obj.getStatus() == DownloadStatus.COMPLETED ? "complete" : "failed", result[0]);
        return obj;
    }

    @Test
    public void downloadsConvertsAndRejects() throws IOException {
        DownloadObject file = download(_server.url("/file.txt"), "file.txt");
        assertEquals(DownloadStatus.COMPLETED, file.getStatus());
        assertEquals("hello", new String(Files.readAllBytes(new File(file.getFilePath()).toPath()), "UTF-8"));

        DownloadObject photo = download(_server.url("/photo.jpg"), "photo.jpg");
        assertEquals(DownloadStatus.COMPLETED, photo.getStatus());
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(photo.getFilePath()).toPath()), 4);
        // The first four bytes of the PNG signature show that the JPEG was stored as PNG.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);

        DownloadObject xml = download(_server.url("/answer"), "answer");
        // The XML error body is rejected as INVALID_FILE, and the next assertion checks that no
        // file is left at its path.
        assertEquals(DownloadFailReason.INVALID_FILE, xml.getDownloadFailedReason());
        assertFalse(new File(xml.getFilePath()).exists());

        // A label longer than 63 characters fails to resolve without asking any name server.
        char[] label = new char[70];
        Arrays.fill(label, 'a');
        DownloadObject unknown = download("http://" + new String(label) + ".invalid/x", "unknown");
        assertEquals(DownloadFailReason.INVALID_HOST, unknown.getDownloadFailedReason());

        // A refused connection has no recognised message; curl's exit code tells of the failure.
        int closedPort;
        // Binding port 0 takes a free port. Closing the socket before the download leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(DownloadStatus.FAILED, download("http://127.0.0.1:" + closedPort + "/x", "refused").getStatus());
    }
}
