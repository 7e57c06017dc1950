/*
 * The device's part: a Robolectric runner that loads the stand-in server (package standin) outside
 * Robolectric's sandbox, so one server serves every test and screen in the JVM.
 */
package device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class FiTRunner extends RobolectricTestRunner {

    public FiTRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .build();
    }
}
