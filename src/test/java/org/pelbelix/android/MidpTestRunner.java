package org.pelbelix.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Robolectric always loads javax.* (so microemu-midp's javax.microedition) outside its sandbox: this runner loads
// org.microemu there too, so that the MIDlet's runtime and the port's device layer share one MIDletBridge and DeviceFactory.
public class MidpTestRunner extends RobolectricTestRunner {

	public MidpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's own configuration, so every other package is still acquired as
		// usual. The trailing dot keeps out only org.microemu's subpackages, not a name such as
		// org.microemulator.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.microemu.").build();
	}
}
