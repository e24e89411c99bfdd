/*
 * Tests PlayerActivity through the same calls the game makes: startVideo, finishVideo and
 * releasePlayer. Each test builds the activity from the intent that startVideo makes the game
 * activity start. It then waits until the recorded player states reach an end or idle state. Short
 * silent WAV files written to temp files serve as playable media, and a missing file path serves
 * as unplayable media.
 */
package com.zenlavex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenlavex.AppTest;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class PlayerActivityTest extends AppTest {
    /** A tenth of a second of silence as 8 kHz, 16-bit mono WAV. */
    private static String makeWav(String name) throws IOException {
        // 0.1 s at 8000 samples per second, with 2 bytes per 16-bit mono sample, is 800 × 2 = 1600
        // data bytes.
        int data = 1600;
        // 44 bytes is the canonical RIFF/WAVE header; little-endian byte order is what the format
        // requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size minus 8, so 44 + 1600 − 8 = 36 + 1600. The byte rate is
        // 8000 × 1 channel × 2 bytes = 16000, and the block align is 2.
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        File file = File.createTempFile(name, ".wav");
        Files.write(file.toPath(), wav.array());
        return Uri.fromFile(file).toString();
    }

    /** Asks for the video as the game does and starts the activity that asks for, as the host does. */
    private ActivityController<PlayerActivity> startVideo(String url) {
        PlayerActivity.startVideo(url);
        // idle lets a start posted to the main looper happen before the next started activity is
        // read.
        idle();
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static SimpleExoPlayer player() {
        // Reads the private static player by reflection, because it outlives each PlayerActivity
        // instance.
        return ReflectionHelpers.getStaticField(PlayerActivity.class, "player");
    }

    @Test
    public void playsTheUrlAndTellsTheGameEachState() throws Exception {
        start();
        startVideo(makeWav("video"));
        runUntil(() -> gameReceived.contains("onVideoPlayerStateChanged " + Player.STATE_ENDED));
        // Compares the whole list, so only these three states may be reported, and in this order.
        assertEquals(List.of("onVideoPlayerStateChanged " + Player.STATE_BUFFERING, "onVideoPlayerStateChanged " + Player.STATE_READY,
                "onVideoPlayerStateChanged " + Player.STATE_ENDED), gameReceived);
    }

    @Test
    public void unplayableUrlShowsWhyAndCloses() throws Exception {
        start();
        // The file path does not exist, so playback fails, and the failure is seen through a
        // reported STATE_IDLE.
        PlayerActivity player = startVideo("file:///missing/video.mp4").get();
        runUntil(() -> gameReceived.contains("onVideoPlayerStateChanged " + Player.STATE_IDLE));
        TextView message = player.findViewById(R.id._error_message);
        assertEquals("Tidak dapat memutar video.", message.getText().toString());
        // Waits 2.5 s of real time, not looper time, before expecting the error screen to have
        // closed itself.
        Thread.sleep(2500);
        assertTrue(player.isFinishing());

        // The same failure shown while offline must give the other message.
        goOffline();
        gameReceived.clear();
        player = startVideo("file:///missing/video.mp4").get();
        runUntil(() -> gameReceived.contains("onVideoPlayerStateChanged " + Player.STATE_IDLE));
        message = player.findViewById(R.id._error_message);
        assertEquals("Tidak ada koneksi internet, silahkan coba lagi nanti.", message.getText().toString());
    }

    @Test
    public void finishVideoClosesSoTheNextVideoPlaysItsOwnUrl() throws Exception {
        start();
        ActivityController<PlayerActivity> first = startVideo(makeWav("first"));
        PlayerActivity.finishVideo();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        // After destroy the static player still exists but holds no media items, and the view no
        // longer holds it.
        assertEquals(0, player().getMediaItemCount());
        assertNull(((PlayerView) first.get().findViewById(R.id.video_view)).getPlayer());

        String second = makeWav("second");
        startVideo(second);
        gameReceived.clear();
        runUntil(() -> gameReceived.contains("onVideoPlayerStateChanged " + Player.STATE_ENDED));
        // Proves that the reused player was given the second URL rather than replaying the first.
        assertEquals(Uri.parse(second), player().getCurrentMediaItem().playbackProperties.uri);

        PlayerActivity.releasePlayer();
        // Only releasePlayer clears the static player; destroying the activity does not.
        assertNull(player());
    }
}
