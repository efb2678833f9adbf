/*
 * Records microphone audio to one fixed temporary AMR file, copies it to a file named by the
 * caller, and plays audio from a local file or a URL, reporting back through native callbacks.
 * startRecording resolves the temporary path once, starts a MediaRecorder and begins a repeating
 * volume poll on a Handler. stopRecording stops the recorder, rejects clips of 0.5 s or less,
 * copies the temporary file and calls onAudioFinished. All state is static, so the recorder, the
 * pending target name and the start time tie each start to the stop that follows it.
 * initAudioRDecorder must run before playAudio, because playback reuses the single MediaPlayer it
 * creates.
 */
package org.cocos2dx.lua;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class VoiceManager {
    /**
     * These are implemented on the native side and are how results and volume levels reach it;
     * getTmpPath supplies the base directory for the temporary recording.
     */
    public static native void onAudioFinished(String fileName);
    public static native void onAudioFailed(String msg);
    public static native void setVolumnProgress(int progress);
    public static native void onPlayAudioFinished();
    public static native String getTmpPath();


    private final static String TAG = "VoiceManager";
    private static MediaRecorder mAudioRecord;
    private static String audio_fname = null;
    private static String current_audio_fname = null;
    private static MediaPlayer audioPlayer;
    /**
     * Holds the start time in milliseconds while recording, and after stopRecording holds the
     * elapsed duration instead.
     */
    public static long audio_time;
    /**
     * Guards initAudioFname so the temporary path is computed at most once per process, since
     * nothing resets it.
     */
    private static boolean has_inited = false;

    public static void initAudioRDecorder() {
        audioPlayer = new MediaPlayer();
    }

    public static void initAudioFname()
    {
        if ( has_inited) return;
        has_inited = true;
        try {
            // Every recording is written to this one fixed file, and stopRecording later copies it
            // to the caller's name.
            audio_fname = getTmpPath() + "/audio/audio_recorder.amr";
            Log.i(TAG, "============= audio_fname="+audio_fname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startRecording(String file_name) {
        Log.i(TAG, "=============startRecording="+file_name+" has_inited="+has_inited);
        initAudioFname();
        // A non-null current_audio_fname marks a recording in progress, so a second start is
        // ignored until stop, or a failed start, clears it.
        if ( current_audio_fname != null) return;
        try {
            current_audio_fname = file_name;
            File file = new File(audio_fname);
            // Removes the previous recording's temporary file before the recorder writes a new
            // one.
            if(file!=null) file.delete();

            // A recorder still present means an earlier session was never released, so no new one
            // is created and a failure is reported.
            if (mAudioRecord != null) {
                onAudioFailed("record voice failed");
            }else{
                mAudioRecord = new MediaRecorder();
                mAudioRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
                mAudioRecord.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                mAudioRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mAudioRecord.setAudioSamplingRate(8000);
                mAudioRecord.setOutputFile(audio_fname);
                mAudioRecord.setAudioChannels(1);

                // prepare must come after all the setters and before start, as MediaRecorder's
                // state rules require.
                mAudioRecord.prepare();
                mAudioRecord.start();
                // Starts the volume polling loop, which keeps rescheduling itself while
                // mAudioRecord is non-null.
                mAudioHandler.post(r_audio_volumn);
                audio_time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releases any half-configured recorder and clears the pending name so that a later
            // start is accepted.
            if (mAudioRecord != null) mAudioRecord.release();
            mAudioRecord = null;
            current_audio_fname = null;
            onAudioFailed("error when start recording");
        }
    }

    /**
     * Copies source to target with a single transferTo call and returns true only if both the
     * transfer and the closing succeed; each failure also sends onAudioFailed.
     */
    private static boolean copyAudioFile(File source, File target) {

        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        boolean copied = false;

        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            in = inStream.getChannel();
            out = outStream.getChannel();
            in.transferTo(0, in.size(), out);
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            onAudioFailed("error when open file");
        } finally {
            try {
                if (inStream != null) inStream.close();
                if (in != null) in.close();
                if (outStream != null) outStream.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                onAudioFailed("error when close file");
                copied = false;
            }
        }
        return copied;
    }

    public static void stopRecording() {

        try {
            if (mAudioRecord != null) {
                // Stops the volume loop first and resets the meter to zero.
                mAudioHandler.removeCallbacks(r_audio_volumn);
                setVolumnProgress(0);

                try {
                    mAudioRecord.stop();
                }catch(RuntimeException e) {
                    e.printStackTrace();
                }
                mAudioRecord.release();
                mAudioRecord = null;

                // Turns the start timestamp into elapsed milliseconds; for example, 400 ms gives
                // 0.4 s, which is not above 0.5, so the clip is rejected.
                audio_time = System.currentTimeMillis() - audio_time;
                if(audio_time/1000.0f<= 0.5) {
                    current_audio_fname = null;
                    onAudioFailed("voice time is too short");
                }else{
                    if (current_audio_fname != null) {
                        File file = new File(audio_fname);
                        File dirfile = new File(current_audio_fname);

                        // onAudioFinished is sent only when the copy succeeded; copy failures were
                        // already reported inside copyAudioFile.
                        if (copyAudioFile(file, dirfile)) onAudioFinished(current_audio_fname);
                        current_audio_fname = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            current_audio_fname = null;
            onAudioFailed("error when stop recording");
        }
    }

    static Handler mAudioHandler = new Handler();
    // Reports the recording level (0-100) every 100 ms while recording.
    static Runnable r_audio_volumn = new Runnable() {
        public void run() {
            if (mAudioRecord != null) {
                try {
                    // Scales getMaxAmplitude, the peak since the previous call, to a 0–100 value;
                    // for example, 16384 gives 16384*100/32768 = 50.
                    int val = mAudioRecord.getMaxAmplitude() * 100 / 32768;
                    if (val > 100) {
                        val = 100;
                    }
                    setVolumnProgress(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reschedules itself every 100 ms; the loop ends when stopRecording removes it or
                // the recorder becomes null.
                mAudioHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Uses the local file if it is a readable, non-empty regular file and otherwise streams
     * fileUrl; preparation is asynchronous and playback starts in onPrepared. Any exception calls
     * onPlayAudioFinished, so the caller still receives an end signal.
     */
    public static void playAudio(String fileName, String fileUrl) {
        try {
            // reset returns the shared player to idle, which setDataSource requires even when a
            // previous clip is still playing.
            audioPlayer.reset();

            File file = new File(fileName);
            if (file != null && file.isFile() && file.canRead() && file.length() > 0) {
                FileInputStream fis = new FileInputStream(new File(fileName));
                audioPlayer.setDataSource(fis.getFD());
                // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                fis.close();
            } else {
                audioPlayer.setDataSource(fileUrl);
            }
            audioPlayer.prepareAsync();
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioPlayer.start();
                }
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Returns the player to idle so the next playAudio can set a new source.
                    mp.stop();
                    mp.reset();
                    onPlayAudioFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onPlayAudioFinished();
        }
    }

    /**
     * Acts only while playing and does not call onPlayAudioFinished.
     */
    public static void stopAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
    }
}
