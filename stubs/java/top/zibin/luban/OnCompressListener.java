// Stand-in for Luban's listener (top.zibin.luban, not served on Maven Central).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called before compression starts. */
    void onStart();

    /** Called with the compressed file (or the original one if it was small enough). */
    void onSuccess(File file);

    /** Called when the picture could not be read or written. */
    void onError(Throwable e);
}
