/*
 * Stand-in for UpdateAppUtils' listener.UpdateDownloadListener (not served by any registry): the
 * APK download's progress, called on the main thread.
 */
package listener;

public interface UpdateDownloadListener {

    void onStart();

    /** progress: 0-100 */
    void onDownload(int progress);

    void onFinish();

    void onError(Throwable t);
}
