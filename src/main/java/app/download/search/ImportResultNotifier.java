/*
 * Passes ImportFileTask's result to its listener on the main thread. A result of 1 reloads the
 * items, -1 reports an existing file (true), and any other value, including 0, reports a general
 * failure (false).
 */
package app.download.search;

public class ImportResultNotifier implements Runnable {

    public final ImportFileTask owner;
    public final Integer result;

    public ImportResultNotifier(ImportFileTask owner, Integer result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            if (result == 1) {
                owner.listener.reloadItems();
            } else if (result == -1) {
                owner.listener.showImportError(true);
            } else {
                owner.listener.showImportError(false);
            }
        }
    }
}
