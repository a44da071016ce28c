package jp.co.milarix.backup.util.progress;

/**
 * Counts onComplete calls only. Progress values and finish are ignored.
 */
public class ProgressCounter implements jp.co.milarix.backup.process.contacts.ProgressCounter.ProgressListener {

    private int count;

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onComplete() {
        count++;
    }

    @Override
    public void onFinish() {
    }

    public int getCount() {
        return count;
    }
}
