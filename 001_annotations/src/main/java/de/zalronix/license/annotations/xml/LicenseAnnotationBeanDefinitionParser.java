/*
 * Turns the license XML element into bean definitions. It registers a LicenseInterceptor wired to
 * the referenced token provider, and to either the referenced license service or a caching proxy
 * around it. It also registers a LicenseAdvisor using that interceptor. The returned
 * DefaultAdvisorAutoProxyCreator definition is registered by the base parser; it finds the advisor
 * and proxies the matching beans. The interceptor, advisor and proxy use fixed bean names.
 */
package de.zalronix.license.annotations.xml;

import de.zalronix.license.annotations.interceptor.LicenseAdvisor;
import de.zalronix.license.annotations.interceptor.LicenseInterceptor;
import de.zalronix.license.annotations.service.CachingLicenseServiceProxy;

import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class LicenseAnnotationBeanDefinitionParser extends
        AbstractBeanDefinitionParser {

    protected AbstractBeanDefinition parseInternal(Element element,
            ParserContext parserContext) {

        String tokenProviderRefName = element.getAttribute("token-provider-ref");

        BeanDefinitionBuilder interceptorDefinition = BeanDefinitionBuilder
                .rootBeanDefinition(LicenseInterceptor.class);
        interceptorDefinition.addPropertyReference("tokenProvider",
                tokenProviderRefName);

        // Support CachingLicenseServiceProxy
        String licenseServiceRefName = element.getAttribute("license-service-ref");
        // Boolean.parseBoolean yields true only for "true" in any case; any other value, or a
        // missing attribute, leaves caching off.
        boolean cacheEnabled = Boolean.parseBoolean(element.getAttribute("cacheEnable"));
        if (cacheEnabled) {
            BeanDefinitionBuilder cachedLicenseServiceDefinition = BeanDefinitionBuilder
                    .rootBeanDefinition(CachingLicenseServiceProxy.class);
            cachedLicenseServiceDefinition.addPropertyReference("delegate",
                    licenseServiceRefName);
            parserContext.getRegistry().registerBeanDefinition(
                    "license_cachingLicenseServiceProxy",
                    cachedLicenseServiceDefinition.getBeanDefinition());
            // With caching on, the referenced service becomes the proxy's delegate and the
            // interceptor reaches it only through the proxy's fixed name.
            interceptorDefinition.addPropertyReference("licenseService",
                    "license_cachingLicenseServiceProxy");
        } else {
            interceptorDefinition.addPropertyReference("licenseService",
                    licenseServiceRefName);
        }

        parserContext.getRegistry().registerBeanDefinition("license_interceptor",
                interceptorDefinition.getBeanDefinition());

        BeanDefinitionBuilder advisorDefinition = BeanDefinitionBuilder
                .rootBeanDefinition(LicenseAdvisor.class);
        // Injecting the registered interceptor means getAdvice returns this configured instance
        // rather than creating a default one.
        advisorDefinition.addPropertyReference("interceptor", "license_interceptor");
        parserContext.getRegistry().registerBeanDefinition("license_advisor",
                advisorDefinition.getBeanDefinition());

        BeanDefinitionBuilder autoProxyBuilder = BeanDefinitionBuilder
                .rootBeanDefinition(DefaultAdvisorAutoProxyCreator.class);
        // Forces class-based proxies, so beans without interfaces are advised as well; final
        // classes and final methods cannot be intercepted this way.
        autoProxyBuilder.addPropertyValue("proxyTargetClass", true);

        return autoProxyBuilder.getBeanDefinition();
    }
}
