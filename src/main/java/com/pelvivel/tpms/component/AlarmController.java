/*
 * Sends every alarm call to the static AlarmPlayer with the looping R.raw.alarm sound, so all
 * controllers share one alarm, and mute simply calls stopAlarm. The constructor only reads the
 * music stream's maximum volume into maxVolume.
 */
package com.pelvivel.tpms.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pelvivel.tpms.R;

public class AlarmController {
	private Context context;
	private static MediaPlayer alarmPlayer = null;
	private int maxVolume;

	public AlarmController(Context context) {
		this.context  = context;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public synchronized void startAlarm() {
        AlarmPlayer.startAlarm(context, R.raw.alarm);
	}

	public synchronized void stopAlarm() {
        AlarmPlayer.stopAlarm(context);
	}

	public boolean isAlarmPlaying(){
	    return AlarmPlayer.isAlarmPlaying();
	}
	public void mute(){
	    stopAlarm();
	}
}
