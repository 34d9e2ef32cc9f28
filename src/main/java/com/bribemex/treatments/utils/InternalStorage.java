/*
 * Saves and loads whole text files by name in UTF-8 through one shared instance; a failed save is
 * only logged and a failed read returns null, so neither throws to the caller.
 */
package com.bribemex.treatments.utils;

import android.content.Context;

import com.rw.androidutils.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reads and writes small text files in the app's private files folder.
 */
public class InternalStorage
{
    private static InternalStorage mInstance = null;

    private InternalStorage()
    {
    }

    /**
     * Synchronized so that two threads calling it first still share one instance.
     */
    public static synchronized InternalStorage getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new InternalStorage();
        }
        return mInstance;
    }

    public void saveFile(Context context, String name, String text)
    {
        // MODE_PRIVATE replaces any earlier content of the file; closing the writer in
        // try-with-resources flushes the text.
        try (Writer out = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), "UTF-8"))
        {
            out.write(text);
        }
        catch (IOException e)
        {
            Log.e("could not save " + name + ": " + e.getMessage());
        }
    }

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public String readFile(Context context, String name)
    {
        StringBuilder buf = new StringBuilder();
        try (FileInputStream in = context.openFileInput(name))
        {
            // Line breaks are dropped: each line is appended bare, so a saved "a\nb" reads back as
            // "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                buf.append(line);
            }
        }
        catch (IOException e)
        {
            // A missing file raises FileNotFoundException, which is an IOException, so it ends
            // here too.
            return null;
        }
        return buf.toString();
    }
}
