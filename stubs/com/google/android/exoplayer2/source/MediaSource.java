/* Stand-in for ExoPlayer r2.0 (not served in this form): only what the app calls. */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    /** Opens the media for reading. */
    InputStream open() throws IOException;
}
