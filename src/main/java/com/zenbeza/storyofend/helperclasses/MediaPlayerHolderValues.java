/*
 * Public static fields keep playback position, track identifiers and two flags for the whole
 * process.
 */
package com.zenbeza.storyofend.helperclasses;

public class MediaPlayerHolderValues {
	public static int lastSeekPosition = 0;
	public static int trackID=-1;
	public static String parentTrackID="-1";
	public static boolean needresumeing=false;
	public static boolean _doneloadingmediaplayerenstatnce=false;
}
