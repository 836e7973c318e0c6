/*
 * Wraps a directory made by Files.createTempDirectory. Constructors throw IOException when
 * creation failed. close deletes the contents deepest-first, and a closed flag turns repeat calls
 * into no-ops.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Create an autoclosable temp directory, using Files.createTempDirectory. On close, the directory
 * is recursively deleted
 */
public class TempDirectory implements AutoCloseable
{
    private Path tempDir;
    private boolean closed;

    public TempDirectory() throws IOException
    {

      // createTempDir swallows its own errors and leaves tempDir null, which this check turns into
      // an IOException.
      createTempDir("XTGEO_TEMP");
      if(this.tempDir == null) throw new IOException("Could not create temp directory");

    }

    public TempDirectory(String prefix) throws IOException
    {
        createTempDir(prefix);
        if(this.tempDir == null) throw new IOException("Could not create temp directory");
    }

    /**
     * Final so the constructors, which call it, never reach an override.
     */
    protected final void createTempDir(String prefix)
    {
        try
        {
            this.tempDir = Files.createTempDirectory(prefix);
            this.closed = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public Path getDir()
    {
        return this.tempDir;
    }

    public String getAbsolutePath()
    {
        return this.tempDir.toAbsolutePath().toString();
    }




    @Override
    public void close() throws IOException {


        try
        {
            if(closed)
                return;

            if(Files.exists(tempDir))
            {
                try (Stream<Path> walk = Files.walk(tempDir)) {
                    // Sorting paths in reverse places each entry before the directory containing
                    // it, so files are deleted before their folders.
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> {

                        try
                        {
                            Files.deleteIfExists(p);
                        }
                        catch(IOException e)
                        {
                            // A path that cannot be deleted is printed, and the walk goes on with
                            // the rest.
                            e.printStackTrace();
                        }

                    });

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // Set even when some deletions failed, so later calls do not try again.
            this.closed = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
