package com.bridania.master;

import java.lang.reflect.Method;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric, mended for its way of creating the Application anew for every test in one process,
 * while the classes and their static state stay: after each test, the singletons and caches that
 * the app (and its stand-ins) keep in static fields are dropped or emptied, as a new process would have them,
 * and Parse's client, which the Application sets up once per process, is released.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /** The app's classes and the stand-ins' (compiled into target/classes). */
    static final java.util.List<String> OWN_CLASSES = new java.util.ArrayList<>();

    static {
        for (String root : new String[] {"com/bridania/master", "co/ralverio", "com/google/android/gms", "com/twitter", "io/fabric", "com/crashlytics", "com/raizlabs", "org/altbeacon", "com/axs"}) {
            java.nio.file.Path base = java.nio.file.Paths.get("target/classes");
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(base.resolve(root))) {
                files.filter(f -> f.toString().endsWith(".class"))
                        .forEach(f -> OWN_CLASSES.add(base.relativize(f).toString().replace(".class", "").replace('/', '.')));
            } catch (java.io.IOException | java.io.UncheckedIOException e) {
                // no such package
            }
        }
        // FileProvider's cache of paths holds the files directory of the test that first used it.
        OWN_CLASSES.add("android.support.v4.content.FileProvider");
    }

    /** Drops what a class keeps in static fields: its own objects, contexts and clients; its collections are emptied. */
    static void forget(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        if ((Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, type)) {
            return; // never used, so nothing kept (and reading a field would initialise it)
        }
        for (java.lang.reflect.Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> kind = field.getType();
            if (!java.lang.reflect.Modifier.isStatic(modifiers) || kind.isPrimitive()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            try {
                if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else if (value instanceof android.util.SparseArray) {
                    ((android.util.SparseArray<?>) value).clear();
                }
            } catch (UnsupportedOperationException e) {
                // a fixed list is kept
            }
            if (value != null && !java.lang.reflect.Modifier.isFinal(modifiers) && !kind.isInterface() && !kind.getSimpleName().endsWith("Lock")
                    && (android.content.Context.class.isAssignableFrom(kind) || OWN_CLASSES.contains(kind.getName())
                    || kind.getName().startsWith("retrofit2.") || kind.getName().startsWith("com.android.volley."))) {
                field.set(null, null);
            }
        }
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            // The AsyncTasks that the test started finish first: run on into the next test, they
            // would meet the state dropped below, and an exception of theirs would reach the
            // app's CrashHandler, which ends the JVM.
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 600 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            try {
                // What Parse.destroy() does, less stopping its offline queue, which Robolectric
                // never started.
                java.lang.reflect.Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
                queue.setAccessible(true);
                queue.set(null, null);
                Class<?> core = Class.forName("com.parse.ParseCorePlugins");
                Method getInstance = core.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                Method coreReset = core.getDeclaredMethod("reset");
                coreReset.setAccessible(true);
                coreReset.invoke(getInstance.invoke(null));
                Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
                reset.setAccessible(true);
                reset.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            try {
                // Facebook's SDK keeps the signed-in user in its own singletons.
                Class<?> token = Class.forName("com.facebook.AccessToken");
                token.getMethod("setCurrentAccessToken", token).invoke(null, (Object) null);
                Class<?> profile = Class.forName("com.facebook.Profile");
                profile.getMethod("setCurrentProfile", profile).invoke(null, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ClassLoader loader = Lifecycle.class.getClassLoader();
            for (String name : OWN_CLASSES) {
                try {
                    forget(Class.forName(name, false, loader));
                } catch (ReflectiveOperationException | LinkageError e) {
                    // a class that can't be loaded keeps no state
                }
            }
            super.afterTest(method);
        }
    }
}
