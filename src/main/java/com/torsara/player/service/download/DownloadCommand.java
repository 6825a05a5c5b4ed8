/*
 * Wraps a curl shell command that downloads a URL to a file and turns its output, exit code and
 * termination into a status and fail reason on the DownloadObject. The root shell calls
 * commandOutput for each output line, then commandCompleted or commandTerminated, and either of
 * these releases the latch that waitForCompletion blocks on. Output lines matching known curl or
 * file system errors record a failure early. On a zero exit code the file is checked for XML
 * content and, for JPEG URLs, rewritten as PNG.
 */
package com.torsara.player.service.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.stericson.RootTools.execution.Command;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class DownloadCommand extends Command {
    private final DownloadObject _obj;
    private final ILog _log;
    /**
     * Count of one, released by commandCompleted or commandTerminated; waitForCompletion blocks on
     * it.
     */
    private final CountDownLatch _latch;
    /**
     * Set once an outcome is recorded, after which commandOutput ignores further lines, so the
     * first matched error keeps its reason.
     */
    private boolean _isDone;

    public DownloadCommand(DownloadObject obj, ILog log) {
        super(0, 1800000, getCommandText(obj));
        _obj = obj;
        _log = log.getSubLog(this);
        _latch = new CountDownLatch(1);
    }

    private static String getCommandText(DownloadObject obj) {
        // Output redirection writes curl's body to the file path; both values are quoted so spaces
        // or shell characters in them stay literal.
        return String.format("curl %s > %s", shellQuote(obj.getUrl()), shellQuote(obj.getFilePath()));
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument.
    private static String shellQuote(String value) {
        // Each embedded quote closes the string, adds an escaped quote and reopens it, so a'b
        // becomes 'a'\''b'. A null value becomes the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public synchronized void commandCompleted(int id, int exitCode) {
        _log.debug("[Url: %s] Completed with exit code %s.", _obj.getUrl(), Integer.toString(exitCode));
        // A failure already recorded is kept; otherwise a non-zero exit code gives UNKNOWN and
        // zero triggers file validation.
        if (_obj.getStatus() != DownloadStatus.FAILED) {
            if (exitCode != 0) {
                onDownloadFailed(DownloadFailReason.UNKNOWN);
            } else {
                onDownloadComplete();
            }
        }
        _latch.countDown();
    }

    @Override
    public synchronized void commandTerminated(int id, String reason) {
        _log.debug("[Url: %s] Terminated with reason '%s'.", _obj.getUrl(), reason);
        if (_obj.getStatus() != DownloadStatus.FAILED) {
            _log.debug("[Url: %s] Curl did not return useful output. Assume invalid file.", _obj.getUrl());
            // Termination with no failure recorded yet is reported as INVALID_FILE.
            _obj.setDownloadFailedReason(DownloadFailReason.INVALID_FILE);
        }
        _latch.countDown();
    }

    @Override
    public synchronized void commandOutput(int id, String line) {
        if (_isDone) {
            return;
        }
        // Lines are matched by substring against curl and shell error text; both spellings of the
        // resolve error are checked, and unmatched lines are ignored.
        if (line.contains("Couldn't resolve host") || line.contains("Could not resolve host")) {
            onDownloadFailed(DownloadFailReason.INVALID_HOST);
        } else if (line.contains("Read-only file system")) {
            onDownloadFailed(DownloadFailReason.INVALID_DIRECTORY);
        } else if (line.contains("Is a directory")) {
            onDownloadFailed(DownloadFailReason.INVALID_DIRECTORY);
        } else if (line.contains("Connection timed out")) {
            onDownloadFailed(DownloadFailReason.CONNECTION_TIMED_OUT);
        } else if (line.contains("Operation timed out")) {
            onDownloadFailed(DownloadFailReason.OPERATION_TIME_OUT);
        }
    }

    private void onDownloadComplete() {
        boolean isValidFile = false;
        try {
            // A missing file, or one that starts with an XML declaration, fails validation and is
            // deleted; an exception while checking also leaves isValidFile false.
            if (isFileValid()) {
                isValidFile = true;
            } else {
                // attempt to clean up
                new File(_obj.getFilePath()).delete();
            }
        } catch (Exception e) {
            _log.exception(e, "onDownloadComplete");
        }

        if (isValidFile) {
            _log.debug("Completed download for (%s).", _obj.toString());
            _obj.setStatus(DownloadStatus.COMPLETED);
            // Runs after the status is already COMPLETED, and conversion errors are only logged,
            // so the download still counts as completed.
            convertJpeg();
            _isDone = true;
        } else {
            onDownloadFailed(DownloadFailReason.INVALID_FILE);
        }
    }

    private void convertJpeg() {
        // First check to see if we can determine that we're looking at a JPG that needs to be converted.
        boolean isJpeg = StringUtils.endsWithAny(_obj.getUrl(), ".jpeg", ".jpg");
        if (!isJpeg) {
            return;
        }

        _log.debug("Performing JPEG to PNG conversion on file: %s", _obj.getFilePath());

        // Grab the JPEG as a Bitmap and attempt to perform conversion.
        Bitmap tempBitmap;
        if ((tempBitmap = BitmapFactory.decodeFile(_obj.getFilePath())) != null) {
            try {
                // PNG data overwrites the same path the JPEG was read from, so the file keeps its
                // name but changes format.
                FileOutputStream outputStream = new FileOutputStream(_obj.getFilePath());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                try {
                    tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                } finally {
                    bufferedOutputStream.close();
                }
            } catch (GdxRuntimeException e) {
                _log.exception(e, "Exception attempting to perform JPEG to PNG image conversion for file: " + _obj.getFilePath());
            } catch (FileNotFoundException e) {
                _log.exception(e, "File not found when attempting to convert image from JPEG to PNG");
            } catch (IOException e) {
                _log.exception(e, "IOException when attempting to write converted image from JPEG to PNG");
            } finally {
                tempBitmap.recycle();
            }
        } else {
            // Failure to decode file to bitmap.
            _log.warn("File source for JPEG conversion was not valid at: %s", _obj.getFilePath());
        }
    }

    private boolean isFileValid() throws IOException {
        File file = new File(_obj.getFilePath());
        if (!file.exists()) {
            // file does not exist.
            return false;
        }

        // open up file to check for common invalid file content.
        FileInputStream stream = new FileInputStream(file);
        // "<" == 60
        int read = stream.read();
        // Only a file whose first two bytes are <? is rejected; an empty file reads -1 and passes
        // as valid.
        if (read == 60) {
            // "?" == 63
            read = stream.read();
            if (read == 63) {
                // XML files are invalid.
                stream.close();
                return false;
            }
        }
        stream.close();
        return true;
    }

    private void onDownloadFailed(DownloadFailReason reason) {
        _log.debug("Failed download for (%s). Reason: %s.", _obj.toString(), reason.toString());
        _obj.setDownloadFailedReason(reason);
        _isDone = true;
    }

    public boolean waitForCompletion(int timeoutSeconds) throws InterruptedException {
        // A positive value waits that many seconds and returns whether the latch opened in time,
        // so 30 gives up with false after 30 s; zero or negative waits indefinitely and returns
        // true.
        if (timeoutSeconds > 0) {
            return _latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } else {
            _latch.await();
            return true;
        }
    }
}
