package com.pelmera.etsvoca2;

import java.lang.reflect.Field;

import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.database.WordDatabase;

/**
 * The app keeps its paths and database in statics, which outlive one Robolectric test's
 * application and files folder: each test starts from a fresh process state.
 */
final class AppState {
    private AppState() {
    }

    static void reset() throws Exception {
        AppPaths.filesDir = null;
        Field instance = WordDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
