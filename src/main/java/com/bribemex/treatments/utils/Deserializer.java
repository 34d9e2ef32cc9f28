/*
 * Parses the whole JSON text as an array of the given element class with Gson and copies its items
 * into a fresh list.
 */
package com.bribemex.treatments.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.rw.androidutils.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns a JSON array into an ArrayList; empty or unreadable text gives an empty list.
 */
public class Deserializer
{
    public <T> ArrayList<T> deserializeArrayList(String json, Class<T[]> arrayClass)
    {
        ArrayList<T> list = new ArrayList<>();
        try
        {
            T[] items = new Gson().fromJson(json, arrayClass);
            // Gson gives null rather than an array for empty input, which leaves the list empty.
            if (items != null)
            {
                list.addAll(Arrays.asList(items));
            }
        }
        catch (JsonParseException e)
        {
            // Only parse errors are caught; the list is still empty here, because items are copied
            // only after a full parse.
            Log.e("could not read " + arrayClass.getSimpleName() + ": " + e.getMessage());
        }
        return list;
    }
}
