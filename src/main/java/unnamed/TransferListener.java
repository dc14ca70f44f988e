/*
 * Callbacks FileTransfer uses to report per-file progress and running byte totals, and to poll for
 * cancellation between entries.
 */
package unnamed;

import java.io.File;

public interface TransferListener
{
    void onBytesTotal(long total);
    
    void onFileProcessed(File file);
    
    void onBytesCopied(long done);

    void onFinished();
    
    boolean isCancelled();
    
    void onCancelled();

    void onFileBegin(File file);
}
