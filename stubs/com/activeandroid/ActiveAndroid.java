// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database named by the manifest's application meta-data AA_DB_NAME and AA_DB_VERSION,
 * and creates a table for each class listed in AA_MODELS (comma-separated, fully qualified or
 * relative to the app package).
 */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /**
     * A second call for the same application returns at once.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Cache.isInitialized(app)) {
            return;
        }
        Bundle meta;
        try {
            meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null) {
            meta = new Bundle();
        }
        String dbName = meta.containsKey("AA_DB_NAME") ? String.valueOf(meta.get("AA_DB_NAME")) : "Application.db";
        int version = meta.containsKey("AA_DB_VERSION")
                ? Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")).trim()) : 1;

        List<Class<? extends Model>> models = new ArrayList<>();
        // With no AA_MODELS entry, this stub creates no tables, whereas ActiveAndroid scans the
        // app's classes for Model subclasses.
        if (meta.containsKey("AA_MODELS")) {
            for (String name : String.valueOf(meta.get("AA_MODELS")).split(",")) {
                name = name.trim();
                if (!name.isEmpty()) {
                    models.add(loadModel(app, name));
                }
            }
        }
        Cache.initialize(app, dbName, version, models);
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    private static Class<? extends Model> loadModel(Context context, String name) {
        ClassLoader loader = context.getClassLoader();
        Class<?> type;
        try {
            type = Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            String relative = context.getPackageName() + (name.startsWith(".") ? "" : ".") + name;
            try {
                type = Class.forName(relative, false, loader);
            } catch (ClassNotFoundException e2) {
                throw new IllegalArgumentException("AA_MODELS: class not found: " + name, e2);
            }
        }
        if (!Model.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("AA_MODELS: not a Model: " + name);
        }
        return type.asSubclass(Model.class);
    }
}
