package cn.dalrorix.spireader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

/**
 * Does the device's part before the app starts: external storage is mounted before
 * SpiReader.onCreate runs, as on a phone with its card in.
 */
public class SpiReaderTestRunner extends RobolectricTestRunner {

    public SpiReaderTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(ShadowEnvironment.class)
                .getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
