package com.dorvarix.utils;

import android.content.Context;

import com.dorvarix.model.S4MStackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the request stack in a file of the app's private storage, so that cached requests survive
 * a restart.
 */
public class CacheManager {

    private static final String CACHE_FILE = "s4m_request_cache";

    public static synchronized void saveObject(Context context, S4MStackData data) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), CACHE_FILE)))) {
            out.writeObject(data);
        } catch (Exception e) {
            Logr.e("Cache not saved: " + e);
        }
    }

    /**
     * Returns null when nothing is cached.
     */
    public static synchronized S4MStackData getObject(Context context) {
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (S4MStackData) in.readObject();
        } catch (Exception e) {
            Logr.e("Cache not read: " + e);
            return null;
        }
    }
}
