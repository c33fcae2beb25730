/*
 * Stand-in for the phone's microphone (JSR-135 capture), which MicroEmulator lacks. It comes before
 * MicroEmulator's jar on the classpath and replaces its Manager. A capture://audio player records
 * the audio file named by the system property "microphone": between startRecord and commit its
 * bytes go to the record stream. With no such file, or another locator, it throws MediaException,
 * as a phone without capture does.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.microedition.media.control.RecordControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        String path = System.getProperty("microphone");
        if (!locator.startsWith("capture://audio") || path == null || !new File(path).isFile()) {
            throw new MediaException("no capture for " + locator);
        }
        return new Microphone(new File(path));
    }

    /** The capture player and its record control. */
    private static final class Microphone implements Player, RecordControl {
        private final File audio;
        private OutputStream stream;
        private boolean recording;

        Microphone(File audio) {
            this.audio = audio;
        }

        public Control getControl(String type) {
            return type.endsWith("RecordControl") ? this : null;
        }

        public void setRecordStream(OutputStream stream) {
            this.stream = stream;
        }

        public void startRecord() {
            recording = true;
        }

        public void stopRecord() {
        }

        public void commit() throws IOException {
            if (recording) {
                // Writes the whole file at commit, however long recording ran, unlike a real
                // capture.
                stream.write(Files.readAllBytes(audio.toPath()));
                recording = false;
            }
        }

        public void realize() {
        }

        public void start() {
        }

        public void stop() {
        }

        public void close() {
        }

        /**
         * Always STARTED here, whereas a JSR-135 player starts UNREALIZED.
         */
        public int getState() {
            return STARTED;
        }

        public void prefetch() {
        }

        public void deallocate() {
        }

        public long setMediaTime(long time) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "audio/amr";
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }
    }
}
