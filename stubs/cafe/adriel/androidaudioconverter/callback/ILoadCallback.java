/* Stand-in for AndroidAudioConverter (not served): told when the converter is ready. */
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
