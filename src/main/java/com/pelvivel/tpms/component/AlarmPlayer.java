/*
 * Keeps one static looping MediaPlayer for the whole process. startAlarm creates it on first use
 * and starts it only if it is idle; stopAlarm stops, releases and nulls it, so the next start
 * builds a new one.
 */
package com.pelvivel.tpms.component;

import android.content.Context;
import android.media.MediaPlayer;

public class AlarmPlayer {
	private static MediaPlayer player = null;
	
	public static void stopAlarm(Context context) {
        if (player!=null){
            player.stop();
            player.release();
            player = null;
        }
    }

    public static void startAlarm(Context context, int sound) {
        if (player==null) {
            // sound is read only here, so a later call with another id while a player exists
            // replays the first sound.
            player = MediaPlayer.create(context, sound);
            player.setLooping(true);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public static boolean isAlarmPlaying(){
        return player==null ? false : player.isPlaying();
    }
}
