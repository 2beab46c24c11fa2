package com.velleno.q_100.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {

	private File file;

	public AudioPlayer(){

	}

	public AudioPlayer(File file){
		this.file = file;
	}
	public void PlayRecord() {

		// Plays the file passed to the constructor, else the fixed reverseme.pcm under p2pviewcam
		// on external storage.
		if (file == null) {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2pviewcam/reverseme.pcm");
		}
		// Get the length of sound bytes
		int shortSizeInBytes = (int) file.length();
		byte[] audio;
		audio = new byte[shortSizeInBytes];
		Log.i("dev_", "music length"+shortSizeInBytes);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);

			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);


			// Read in the audio data so we can feed it to the
			// AudioTrack

			int k=0;
			while (dis.available() > 0)
			{

				audio[k] =dis.readByte();      // read file into bytes[]
				k++;
			}

			dis.close();
			// Set and push to audio track..
			AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, shortSizeInBytes*2,
					AudioTrack.MODE_STREAM);
			// The track uses 8000 Hz mono 16-bit PCM, the same format startCapture writes into
			// reverseme.pcm.
			at.setNotificationMarkerPosition(shortSizeInBytes / 2);
			at.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
				@Override
				public void onMarkerReached(AudioTrack track) {
					track.release();
				}

				@Override
				public void onPeriodicNotification(AudioTrack track) {
				}
			});
			at.play();
			// Write the byte array to the track
			at.write(audio, 0, shortSizeInBytes);
			// In stream mode, stop lets the last written data finish playing before halting.
			at.stop();
		}
		catch (Throwable e) {
			// Any failure, including a missing file, is only logged.
			Log.e("TAG","播放失败");
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

}
