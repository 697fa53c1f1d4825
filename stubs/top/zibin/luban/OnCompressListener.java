// Stand-in for Luban 1.1.x top.zibin.luban.OnCompressListener (not served in this form).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called before the compression starts. */
    void onStart();

    /** Called with the compressed file, or the source file when it needed no compression. */
    void onSuccess(File file);

    void onError(Throwable e);
}
