/*
 * Copies or deletes arrays of files and directory trees recursively, reporting progress to an
 * optional TransferListener. Both operations reset the cancelled flag, poll listener.isCancelled
 * before each file or directory, and end with onFinished or onCancelled. delete refuses the whole
 * batch unless every non-null source path contains a fixed directory name, and copy pairs sources
 * with targets by index. bytesDone accumulates across calls on the same instance and is reported
 * after each file.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileTransfer
{
    private File[] sources;
    private File[] targets;

    private TransferListener listener;
    private boolean deleteSource;
    private boolean cancelled;
    /**
     * Never reset, so a second copy or delete on the same instance continues from the previous
     * total.
     */
    private long bytesDone;

    public FileTransfer(File[] sources, TransferListener listener) 
    {
        // With no targets only delete applies; copy would throw NullPointerException when it reads
        // targets.length.
        this(sources, null, listener);
    }
    
    public FileTransfer(File[] sources, File[] targets, TransferListener listener) 
    {
        super();

        this.sources = sources;
        this.targets = targets;

        this.listener = listener;
    }
    
    public final void delete() throws IOException
    {
        // only files below a ChronoComp directory may be deleted
        boolean validDirectories = true;
        // One path outside the allowed directory rejects the batch before anything is deleted;
        // null entries are skipped.
        for(File sourceFile: sources)
        {
            if(    sourceFile != null)
            if( !sourceFile.getAbsolutePath().contains( File.separatorChar + "ChronoComp" + File.separatorChar ))
            {
                validDirectories = false;
                break;
            }
        }
        
        if(validDirectories == true)
        {
            cancelled  = false;
    
            for(File sourceFile: sources)
                if(sourceFile != null)
                if(    sourceFile.exists() == true )
                {
                    if( listener != null)
                        listener.onFileBegin(sourceFile);


                    // If cancellation stopped the recursion, the following delete still removes a
                    // plain file or an already emptied directory.
                    deleteRecursive(sourceFile, listener);

                    sourceFile.delete();
                }
            
            // Once any recursion step has seen isCancelled, onCancelled is sent instead of
            // onFinished.
            if(listener != null)
                if(cancelled == false)
                    listener.onFinished();
                else
                    listener.onCancelled();
                
        }
        else
            throw new IOException("Illegal access.");
    }
    
    
    /**
     * Depth-first, because File.delete fails on a non-empty directory; each file's length is added
     * before it is deleted.
     */
    private void deleteRecursive(File sourceFile, TransferListener listener) 
    {
        if( listener != null)
        if( listener.isCancelled() == true)
        {
            cancelled = true;
            return;
        }
        

        if( sourceFile.isDirectory() )
        {

            for(String fileName: sourceFile.list())
                deleteRecursive(new File(sourceFile, fileName), listener);


            sourceFile.delete();
        }
        else
        {

            bytesDone += sourceFile.length();
            if(listener != null)
                listener.onFileProcessed(sourceFile);

            sourceFile.delete();

            if(listener != null)
                listener.onBytesCopied(bytesDone);
        }
    }

    public final void copy() throws IOException
    {
        cancelled  = false;

        // Sources and targets are paired by index, so mismatched lengths are rejected before any
        // copying.
        if( sources.length != targets.length)
            throw new IllegalArgumentException();

        for(int k=0; k<sources.length; ++k)
            if(sources[k] != null)
            {
                if( listener != null)
                    listener.onFileBegin(targets[k]);

                // With deleteSource set, copyRecursive deletes files but not subdirectories, so
                // this call removes a source directory only if it has none.
                copyRecursive(sources[k], targets[k], listener);

                if( deleteSource == true)
                    sources[k].delete();
            }
        if(listener != null)
            if(cancelled == false)
                listener.onFinished();
            else
                listener.onCancelled();
    }

    private void copyRecursive(File sourceFile, File targetFile, TransferListener listener) throws IOException
    {
        if(listener != null)
        if(listener.isCancelled())
        {
            cancelled = true;
            return;
        }

        if( sourceFile.isDirectory() )
        {

            // Only this level is created, so the target's parent must already exist.
            if( !targetFile.exists() )
                targetFile.mkdir();


            for(String fileName: sourceFile.list())
            {
                copyRecursive(
                        new File(sourceFile, fileName), 
                        new File(targetFile, fileName), listener);
            }
        }
        else
        {

            // An existing target file is overwritten; both streams are closed even when a read or
            // write throws, and the exception leaves copy.
            try(InputStream  sourceStream = new FileInputStream(sourceFile);
                OutputStream targetStream = new FileOutputStream(targetFile))
            {
            
                if(listener != null)
                    listener.onFileProcessed(sourceFile);
            
                // 100 KiB buffer; read returns -1 at end of file, ending the loop.
                byte[] buffer = new byte[100*1024];
                int read;
                while((read = sourceStream.read(buffer)) > 0)
                {
                    targetStream.write(buffer, 0, read);
                    bytesDone += read;
                }
                // Sent once per file with the running total, not per buffer.
                if(listener != null)
                    listener.onBytesCopied(bytesDone);
            }
            
            if(deleteSource == true)
                sourceFile.delete();

        }
    }
    
    
    public final void setDeleteSource(boolean deleteSource)
    {
        this.deleteSource = deleteSource;
    }
    
}
