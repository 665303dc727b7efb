/* Stand-in for the YouTube Android Player API, which isn't served anywhere (see README). */
package com.google.android.youtube.player;

/** Why an initialisation failed; the stand-in never fails. */
public enum YouTubeInitializationResult {
    SUCCESS
}
