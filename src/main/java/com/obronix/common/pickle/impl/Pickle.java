/*
 * Stores objects as UTF-8 JSON files through the Gson passed in, and reads them back as a given
 * class. save writes over any existing file and first creates missing parent folders. load returns
 * null when no regular file is at the path, and remove deletes the file.
 */
package com.obronix.common.pickle.impl;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Keeps each object as JSON in the file at its path. */
public class Pickle {
    private final Gson gson;

    public Pickle(Gson gson) {
        this.gson = gson;
    }

    /** Creates the missing parent folders. */
    public void save(String path, Object object) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // isDirectory is checked first because mkdirs returns false for folders that already
        // exist, which would otherwise throw here.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(object, writer);
        }
    }

    /** Null when no file is at the path. */
    public <T> T load(String path, Class<T> type) throws IOException {
        File file = new File(path);
        // isFile is false for a folder as well as for a missing path, so both cases return null.
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    public void remove(String path) {
        new File(path).delete();
    }
}
