/*
 * Supplies a Spring AOP advisor that pairs a static pointcut with the license interceptor, so that
 * calls to methods carrying @License, or to any method of a class carrying it, are routed through
 * the interceptor. The interceptor is normally injected through the setter; getAdvice creates a
 * default one only if none was set.
 */
package de.zalronix.license.annotations.interceptor;

import de.zalronix.license.annotations.License;

import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;

public class LicenseAdvisor extends AbstractPointcutAdvisor {

	private static final long serialVersionUID = 8226795704031519117L;

	private final StaticMethodMatcherPointcut pointcut = new StaticMethodMatcherPointcut() {
		// Matching is static: it is decided once per method and target class, not per call, and a
		// null target class falls back to the method annotation alone.
		public boolean matches(Method method, Class<?> targetClass) {
			return method.isAnnotationPresent(License.class)
					|| (targetClass != null && targetClass
							.isAnnotationPresent(License.class));
		}
	};

	private LicenseInterceptor interceptor;

	public Pointcut getPointcut() {
		return pointcut;
	}

	public Advice getAdvice() {
		// Checks twice, before and inside the lock, so that only one default interceptor is
		// created when several threads ask at once.
		if (interceptor == null) {
			synchronized (LicenseAdvisor.class) {
				if (interceptor == null) {
					interceptor = new LicenseInterceptor();
				}
			}
		}
		return interceptor;
	}

	public void setInterceptor(LicenseInterceptor interceptor) {
		this.interceptor = interceptor;
	}
}
