/*
 * A single-method source of an Android Context for the media file server.
 */
package castserver;

import android.content.Context;

/** What the media file server reads its Context from (a cast screen). */
public interface ContextHolder {
    Context getContext();
}
