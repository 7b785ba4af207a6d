package com.evmevik.dataoffice1;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.internal.bytecode.Sandbox;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the stand-in backend to the normal class loader, so one server
 * and its state serve every test in the JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Static state a new process would not have, cleared before the application is created. */
    private static final String[][] PROCESS_STATE = {
            {"com.evmevik.dataoffice1.data.LoginRepository", "instance"},
            {"com.evmevik.dataoffice1.MyPreferences", "instance"},
            {"com.evmevik.dataoffice1.MainApplication", "receiver"},
            {"com.evmevik.dataoffice1.util.ToastUtil", "mToast"},
            {"com.evmevik.dataoffice1.util.ToastUtil", "mImageToast"},
            {"com.evmevik.dataoffice1.database.DataOfficeDatabase", "sInstance"},
    };

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        for (String[] state : PROCESS_STATE) {
            Field field = Class.forName(state[0], false, loader).getDeclaredField(state[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String[] flag : new String[][]{{"com.evmevik.dataoffice1.util.Constants", "tokenExpired"}}) {
            Field field = Class.forName(flag[0], false, loader).getDeclaredField(flag[1]);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // FileProvider keeps the roots of an earlier test's temporary folders
        Field roots = Class.forName("androidx.core.content.FileProvider", false, loader).getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }
}
