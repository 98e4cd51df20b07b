/*
 * Output stream for a FileCache edit that remembers any write or flush failure and settles the
 * edit on close. Every write and flush passes through to the buffered stream, and an IOException
 * sets failed and is rethrown. close first closes the wrapped stream and then either commits the
 * edit or aborts it and removes the entry's key. A close error is rethrown only after that.
 */
package app.storage;

import app.deviceinfo.SceneController;
import cache.CacheEntry;
import cache.FileCache;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class CommitOutputStream extends FilterOutputStream
{
    /**
     * Once set, it stays set, and close then aborts instead of committing.
     */
    public boolean failed = false;
    public final SceneController editor;

    public CommitOutputStream(BufferedOutputStream outs, SceneController editor)
    {
        super(outs);
        this.editor = editor;
    }

    @Override
    public void write(int oneByte) throws IOException
    {
        try
        {
            super.write(oneByte);
        } catch(IOException ex) {
            failed = true;
            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        try
        {
            super.write(buffer);
        } catch(IOException ex) {
            failed = true;
            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException
    {
        try
        {
            super.write(buffer, offset, count);
        } catch(IOException ex) {
            failed = true;
            throw ex;
        }
    }

    @Override
    public void flush() throws IOException
    {
        try
        {
            super.flush();
        } catch(IOException ex) {
            failed = true;
            throw ex;
        }
    }

    @Override
    public void close() throws IOException
    {
        IOException ioException = null;
        try {
            // FilterOutputStream.close calls flush first, and that goes through the override
            // above, so a flush failure during close also sets failed.
            super.close();
        } catch (IOException ex) {
            ioException = ex;
        }

        if(failed)
        {
            FileCache.completeEdit((FileCache) editor.owner, editor, false);
            ((FileCache) editor.owner).remove(((CacheEntry) editor.context).key);
        }
        else
        {
            final FileCache owner = (FileCache) editor.owner;
            // When enabled is set, the edit is aborted and the key removed just as for a failure;
            // only a stream with no failure and enabled false commits.
            if(editor.enabled) {
                FileCache.completeEdit(owner, editor, false);
                owner.remove(((CacheEntry) editor.context).key);
            } else {
                FileCache.completeEdit(owner, editor, true);
            }
        }

        // Rethrowing only here means completeEdit runs whether or not closing threw.
        if(ioException != null)
        {
            throw ioException;
        }
    }
}
