/*
 * The device's part: a Robolectric runner that loads the stand-in server (package standin) outside
 * Robolectric's sandbox, so one server serves every test and screen in the JVM.
 */
package device;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class FiTRunner extends RobolectricTestRunner {

    public FiTRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The device's location (DeviceLocation) for the tests and the start. */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return Stream.concat(Arrays.stream(super.getExtraShadows(method)),
                Stream.of(DeviceLocation.FusedLocation.class, DeviceLocation.Geocoding.class)).toArray(Class<?>[]::new);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .build();
    }
}
