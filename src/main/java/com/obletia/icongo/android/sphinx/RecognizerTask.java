/*
 * Coordinates two threads through the task's monitor: a caller sets started and stopped with
 * start() and stop(), while run() on the worker thread waits for start, opens the microphone and a
 * pocketsphinx decoder, and streams audio into it until stop. It then decodes everything captured
 * once more. Results and errors go to the one listener from the worker thread. If stop() comes
 * before start(), run() returns without recording or reporting. Recorder and decoder are released
 * in run()'s finally block.
 */
package com.obletia.icongo.android.sphinx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.obletia.share.oem.activity.CairconApplication;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;

import java.util.Arrays;
import java.util.Locale;

/**
 * Speech recognition task, which runs in a worker thread.
 * 
 * 语音识别线程:start() 后从麦克风读 16 kHz 单声道 16 位音频送给 pocketsphinx 解码器,
 * 识别中发送部分结果,stop() 后发送最终结果。每次识别用一个新的任务和线程。
 * 
 * The decoder only listens for the words of the strings timing_onoff_on and timing_onoff_off
 * (a JSGF grammar built from them), so what it hears is what SphinxActivity compares against.
 * The model's location is a setting: keys sphinx_hmm (acoustic model directory) and sphinx_dict
 * (pronunciation dictionary) of the "profileset" preferences.
 */
public class RecognizerTask implements Runnable {

	private static final String TAG = "RecognizerTask";

	/** Audio format the en-us acoustic model expects. */
	private static final int SAMPLE_RATE = 16000;

	/**
	 * Defaults used when the preferences hold no path; createDecoder reads them for every task, so
	 * a changed setting takes effect on the next one.
	 */
	public static final String PREFS = "profileset";
	public static final String KEY_HMM = "sphinx_hmm";
	public static final String KEY_DICT = "sphinx_dict";
	public static final String DEFAULT_HMM = "/usr/share/pocketsphinx/model/en-us/en-us";
	public static final String DEFAULT_DICT = "/usr/share/pocketsphinx/model/en-us/cmudict-en-us.dict";

	private static final String SEARCH = "onoff";

	/** Package whose string resources name the words to listen for. */
	private final String packageName;

	/**
	 * Read on the worker thread without a lock; setting it before start() makes it visible there
	 * through the monitor that start() and waitForStart() share. Every callback is skipped while
	 * it is null.
	 */
	private RecognitionListener rl;

	/** Set by start(), cleared by stop(); guarded by this. */
	private boolean started = false;
	private boolean stopped = false;

	public RecognizerTask(String packageName) {
		this.packageName = packageName;
	}

	public void setRecognitionListener(RecognitionListener rl) {
		this.rl = rl;
	}

	/** Begins listening. */
	public synchronized void start() {
		started = true;
		notifyAll();
	}

	/** Ends listening; the final result follows from the task's thread. */
	public synchronized void stop() {
		stopped = true;
		// Also wakes run() while it waits for start; if start() never came, run() then returns
		// without recording.
		notifyAll();
	}

	private synchronized boolean waitForStart() throws InterruptedException {
		// The loop guards against spurious wakeups; the method returns true whenever start() was
		// called, even if stop() came too.
		while (!started && !stopped)
			wait();
		return started;
	}

	private synchronized boolean isStopped() {
		return stopped;
	}

	@Override
	public void run() {
		try {
			if (!waitForStart())
				return;
		} catch (InterruptedException e) {
			return;
		}

		// At least 32000 bytes, one second of 16-bit mono audio at 16000 Hz (16000 samples x 2
		// bytes), or the device minimum if larger; a negative error code from getMinBufferSize
		// also ends up as 32000.
		int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2);
		AudioRecord record;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioRecord", e);
			error(SpeechRecognizer.ERROR_AUDIO);
			return;
		}
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			error(SpeechRecognizer.ERROR_AUDIO);
			return;
		}

		Decoder decoder = null;
		try {
			// Recording starts first, so speech said while the model loads waits in the buffer.
			record.startRecording();
			decoder = createDecoder();
			decoder.startUtt();

			short[] buf = new short[SAMPLE_RATE / 10];
			// Keeps every sample of the press for the final pass; it starts at five seconds (80000
			// samples) and doubles when full.
			short[] all = new short[SAMPLE_RATE * 5];
			int total = 0;
			String partial = null;
			while (!isStopped()) {
				int n = record.read(buf, 0, buf.length);
				if (n < 0) {
					Log.e(TAG, "AudioRecord.read " + n);
					error(SpeechRecognizer.ERROR_AUDIO);
					return;
				}
				if (n == 0)
					continue;
				decoder.processRaw(buf, n, false, false);
				// Doubling once is enough, because n is at most 1600 while the array holds at
				// least 80000 samples.
				if (total + n > all.length)
					all = Arrays.copyOf(all, all.length * 2);
				System.arraycopy(buf, 0, all, total, n);
				total += n;
				Hypothesis hyp = decoder.hyp();
				// Only a changed hypothesis is reported, so the listener is not called ten times a
				// second with the same text.
				if (hyp != null && !hyp.getHypstr().equals(partial)) {
					partial = hyp.getHypstr();
					Bundle b = new Bundle();
					b.putString("hyp", partial);
					if (rl != null)
						rl.onPartialResults(b);
				}
			}

			decoder.endUtt();
			// The model normalises the cepstrum over the whole utterance (-cmn batch), which the
			// live decode can't; the final result decodes the whole press once more.
			decoder.startUtt();
			decoder.processRaw(all, total, false, true);
			decoder.endUtt();
			Hypothesis hyp = decoder.hyp();
			Bundle b = new Bundle();
			// hyp is null when nothing in the grammar was recognised; the listener then gets null
			// under the key hyp.
			b.putString("hyp", hyp == null ? null : hyp.getHypstr());
			if (rl != null)
				rl.onResults(b);
		} catch (RuntimeException e) {
			// model files missing, a word not in the dictionary, or the decoder failing
			Log.e(TAG, "decoder", e);
			error(SpeechRecognizer.ERROR_CLIENT);
		} finally {
			// stop() is called only while recording, because an exception from startRecording
			// leaves the recorder idle.
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				record.stop();
			record.release();
			if (decoder != null)
				decoder.delete();
		}
	}

	private void error(int err) {
		if (rl != null)
			rl.onError(err);
	}

	private Decoder createDecoder() {
		Context ctx = CairconApplication.getInstance();
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		Config c = Decoder.defaultConfig();
		c.setString("-hmm", sp.getString(KEY_HMM, DEFAULT_HMM));
		c.setString("-dict", sp.getString(KEY_DICT, DEFAULT_DICT));
		c.setString("-logfn", ctx.getCacheDir().getAbsolutePath() + "/pocketsphinx.log");
		Decoder decoder = new Decoder(c);
		decoder.setJsgfString(SEARCH, grammar(ctx.getResources()));
		decoder.setSearch(SEARCH);
		return decoder;
	}

	/** JSGF grammar with one alternative per command string; the dictionary's words are lower case. */
	private String grammar(Resources res) {
		// Strings are looked up by name in packageName; if one is missing, getIdentifier gives 0,
		// getString throws, and run() reports ERROR_CLIENT.
		String on = res.getString(res.getIdentifier("timing_onoff_on", "string", packageName));
		String off = res.getString(res.getIdentifier("timing_onoff_off", "string", packageName));
		// E.g. the strings "Turn on" and "Turn off" give the rule <command> = turn on | turn off;
		return "#JSGF V1.0;\ngrammar " + SEARCH + ";\npublic <command> = "
				+ on.trim().toLowerCase(Locale.ROOT) + " | " + off.trim().toLowerCase(Locale.ROOT) + ";\n";
	}
}
