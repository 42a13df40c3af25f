/*
 * Guards each advised call with a license check. It reads the feature from @License on the method,
 * or else from the target object's class. It resolves the current token from the provider and
 * checks the feature against the license service. When token updates are on, it stores back a
 * token the service replaced. Only after the check returns does the target method run. For counted
 * features, the two-argument volume decrease is then called. If the check throws, the target is
 * never invoked.
 */
package de.zalronix.license.annotations.interceptor;

import de.zalronix.license.annotations.License;
import de.zalronix.license.annotations.service.LicenseTokenProvider;
import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseService;
import de.zalronix.licensing.api.LicenseToken;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Checks the {@link License} feature of an invocation against the
 * {@link LicenseService}, using the token of the {@link LicenseTokenProvider}.
 * 
 */
public class LicenseInterceptor implements MethodInterceptor {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(LicenseInterceptor.class);

	private LicenseService licenseService;

	private LicenseTokenProvider tokenProvider;

	/**
	 * True by default, so tokens returned by the service are written back to the provider unless
	 * this is switched off.
	 */
	private boolean updateLicenseToken = true;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Feature feature = determineFeature(invocation);
		LicenseToken currentLicenseToken = tokenProvider.resolveLicenseToken();
		LicenseToken licenseToken = checkFeature(feature, currentLicenseToken);
		// Compares by identity: the token is stored only when the service returned a different
		// object, for example a newly authenticated one, and not when it handed back the same
		// instance.
		if (updateLicenseToken && currentLicenseToken != licenseToken) {
			tokenProvider.setLicenseToken(licenseToken);
		}
		Object methodResult = invocation.proceed();
		// Counting happens only after proceed returns normally, so a call whose method throws
		// consumes no license volume.
		if (feature.isCountUsage()) {
			countFeatureInvocation(feature, licenseToken);
		}
		return methodResult;
	}

	private Feature determineFeature(MethodInvocation invocation) {
		Method method = invocation.getMethod();
		// Spring's findAnnotation on a method also searches overridden methods in superclasses and
		// interfaces, not only the declared method.
		License license = AnnotationUtils.findAnnotation(method,
				License.class);
        if(license == null) {
            // Falls back to the runtime class of the target object, including its superclasses and
            // interfaces, so a class-level annotation applies to every method of that class.
            license = AnnotationUtils.findAnnotation(invocation.getThis().getClass(), License.class);
        }
        if(license == null) {
            return null;
        }
        return new Feature(license.value(), license.countUsage());
	}

	private void countFeatureInvocation(Feature feature,
			LicenseToken licenseToken) {
		LOGGER.debug("Decreasing license volume of token [{}] for feature [{}]",
				licenseToken, feature);
		licenseService.decreaseLicenseVolume(feature, licenseToken);
	}

	private LicenseToken checkFeature(Feature feature, LicenseToken licenseToken) {
		LOGGER.debug("Checking token [{}] for feature [{}]", licenseToken, feature);
		return licenseService.checkFeature(feature, licenseToken);
	}

	public void setLicenseService(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	public void setTokenProvider(LicenseTokenProvider tokenProvider) {
		this.tokenProvider = tokenProvider;
	}

	public void setUpdateLicenseToken(boolean updateLicenseToken) {
		this.updateLicenseToken = updateLicenseToken;
	}

}
