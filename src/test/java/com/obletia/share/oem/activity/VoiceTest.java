/*
 * Drives SphinxActivity with real speech. espeak-ng and sox produce 16 kHz, 16-bit mono samples,
 * and the Microphone source feeds them to the shadowed AudioRecord in real time. The test then
 * checks that the recognised words switch the chosen unit on the server. speak() loads the
 * microphone, presses the speak button, waits until the speech and half a second of silence have
 * been read, and then releases the button. espeak-ng and sox must be on the PATH; if a tool fails,
 * the test fails with that tool's output.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.SPUtils;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

public class VoiceTest extends AppTestBase {

    /** 16 kHz mono 16-bit, as RecognizerTask records. */
    private static final int RATE = 16000;

    /**
     * The microphone: serves the loaded speech once, then silence, at the pace of a real one.
     * heard counts the samples handed out.
     */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Both fields are volatile because the recording thread reads and advances them while the
         * test thread loads speech and polls heard.
         */
        volatile short[] speech = new short[0];
        volatile int heard;

        void say(short[] samples) {
            speech = samples;
            heard = 0;
        }

        @Override
        public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
            short[] s = speech;
            for (int i = 0; i < size; i++) {
                int at = heard + i;
                buf[offset + i] = at < s.length ? s[at] : 0;
            }
            // heard grows with the silence too, which is how speak() can wait for the half second
            // after the speech.
            heard += size;
            // Sleeps for as long as the samples last: 1600 samples at 16000 per second is 100 ms.
            SystemClock.sleep(size * 1000L / RATE);
            return size;
        }
    }

    private final Microphone mic = new Microphone();

    @After
    public void unplugMicrophone() {
        // Removes the source after each test, so later AudioRecord use does not read this
        // microphone.
        ShadowAudioRecord.clearSource();
    }

    /** Holding the speech button and saying "on" turns the unit on; saying "off" turns it off. */
    @Test
    public void spokenOnAndOffSwitchTheUnit() throws Exception {
        ShadowAudioRecord.setSource(mic);
        // the unit chosen in an earlier session, which the main screen selects again
        String regcode = cloud.db().optJSONArray("units").optJSONObject(0).optString("regcode");
        // Stores the first unit's regcode under selectname, so the main screen selects that unit
        // after login.
        app.getSharedPreferences("settings", 0).edit().putString("selectname", regcode).commit();
        MainNavActivity main = login();
        // Waits for an AC_YY code among the cached privilege codes before the main screen is built
        // again below.
        waitFor("the privilege codes", () -> String.valueOf(SPUtils.get(app, "priCodes", "")).contains("AC_YY"));
        waitFor("the chosen unit", () -> app.getCurrentSelectedAircon() != null);
        CloudAircon unit = app.getCurrentSelectedAircon();
        assertEquals(regcode, unit.getRegCode());
        // the speech button shows from the cached codes on the main screen's next creation
        main = Robolectric.buildActivity(MainNavActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgbtn_speech).getVisibility());
        click(main, R.id.imgbtn_speech);
        SphinxActivity voice = next(main, SphinxActivity.class);

        speak(voice, app.getString(R.string.timing_onoff_on));
        // Success is read from the chosen unit's status on the server, not from the screen.
        waitFor("the unit on", () -> cloud.unit(unit.getRegCode()).optJSONObject("status").optInt("acSwitch") == 1);
        waitFor("the heard word shown", () -> "on".contentEquals(((android.widget.TextView) voice.findViewById(R.id.tv_resault)).getText()));

        // espeak-ng's en-us voice at 120 words a minute, which the live decode alone heard as "on"
        speak(voice, app.getString(R.string.timing_onoff_off), "-v", "en-us", "-s", "120");
        waitFor("the unit off", () -> cloud.unit(unit.getRegCode()).optJSONObject("status").optInt("acSwitch") == 0);
    }

    /** Presses the speak button, lets the microphone hear espeak-ng say the words, releases it. */
    private void speak(SphinxActivity voice, String words, String... voiceArgs) throws Exception {
        short[] speech = espeak(words, voiceArgs);
        View button = voice.findViewById(R.id.btn_speak);
        assertNotNull(button);
        mic.say(speech);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the speech and then half a second of silence
        waitFor("the speech heard", () -> mic.heard >= speech.length + RATE / 2);
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The words spoken by espeak-ng, resampled by sox to 16 kHz mono 16-bit. */
    private static short[] espeak(String words, String... voiceArgs) throws Exception {
        File dir = Files.createTempDirectory("voice").toFile();
        File said = new File(dir, "said.wav"), wav = new File(dir, "16k.wav");
        List<String> cmd = new ArrayList<>(List.of("espeak-ng", "-w", said.getPath()));
        cmd.addAll(List.of(voiceArgs));
        cmd.add(words);
        run(cmd.toArray(new String[0]));
        run("sox", said.getPath(), "-r", String.valueOf(RATE), "-c", "1", "-b", "16", "-e", "signed-integer", wav.getPath());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF chunks after the 12-byte header: find "data"
        int at = 12;
        // Each chunk is an 8-byte header (4-byte id, then a 4-byte little-endian size) followed by
        // its data, so stepping by 8 plus the size walks to "data". For example, a 16-byte fmt
        // chunk at offset 12 moves the search to 36.
        while (!(b.get(at) == 'd' && b.get(at + 1) == 'a' && b.get(at + 2) == 't' && b.get(at + 3) == 'a'))
            at += 8 + b.getInt(at + 4);
        // The data chunk's size in bytes, halved, gives the number of 16-bit samples.
        short[] s = new short[b.getInt(at + 4) / 2];
        b.position(at + 8);
        // The short view keeps the buffer's little-endian order.
        b.asShortBuffer().get(s);
        return s;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot stall the tool;
        // stderr is merged into the same stream.
        String out = new String(p.getInputStream().readAllBytes());
        // A nonzero exit fails the test with the command line and its output.
        assertTrue(String.join(" ", cmd) + ": " + out, p.waitFor() == 0);
    }
}
