package jp.co.milarix.backup.util.progress;

/**
 * Counts onStep calls only. Progress values and finish are ignored.
 */
public class ProgressCounter implements jp.co.milarix.backup.process.contacts.ProgressCounter.ProgressListener {

    private int count;

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onStep() {
        count++;
    }

    @Override
    public void onFinish() {
    }

    public int getCount() {
        return count;
    }
}
