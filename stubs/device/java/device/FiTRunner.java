/*
 * The device's part: a Robolectric runner that loads the stand-in server (package standin) outside
 * Robolectric's sandbox, so one server serves every test and screen in the JVM, and creates the
 * manifest's content providers before each run, as a device does (Robolectric doesn't), and puts the
 * device somewhere, with its location on (DeviceLocation).
 */
package device;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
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

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Device.class;
    }

    /** Creates the providers the manifest declares (Picasso's, for one) and turns location on before each run. */
    public static class Device extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            try {
                String name = RuntimeEnvironment.getApplication().getPackageName();
                for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(name, PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            DeviceLocation.locate();
        }
    }
}
