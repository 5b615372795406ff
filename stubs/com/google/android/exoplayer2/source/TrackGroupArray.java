/* Stand-in for ExoPlayer r2.0 (not served in this form): only what the app calls. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
