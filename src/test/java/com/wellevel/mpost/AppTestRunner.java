package com.wellevel.mpost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's Apache HttpClient taken whole from the test class path. The android-all jar
 * holds 22 org.apache.http classes of Android's own legacy client (SSLSocketFactory among them) which the
 * sandbox would otherwise prefer; mixed with HttpClient 4.5 they make {@code new DefaultHttpClient()} fail on
 * https (IncompatibleClassChangeError: SSLSocketFactory is no SchemeSocketFactory). Needs httpclient ahead
 * of android-all in the pom's dependencies.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
