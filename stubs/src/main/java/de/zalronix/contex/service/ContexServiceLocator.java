package de.zalronix.contex.service;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Stand-in for the platform's service locator: returns the RMI proxy of a service exported under
 * its simple interface name by the registry at de.zalronix.managementserver.host / .port
 * (defaults localhost / 1099).
 */
public final class ContexServiceLocator {

    private static final ContexServiceLocator INSTANCE = new ContexServiceLocator();

    private ContexServiceLocator() {
    }

    public static ContexServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceInterface(type);
        proxy.setServiceUrl("rmi://" + System.getProperty("de.zalronix.managementserver.host", "localhost") + ":"
                + System.getProperty("de.zalronix.managementserver.port", "1099") + "/" + type.getSimpleName());
        proxy.afterPropertiesSet();
        return type.cast(proxy.getObject());
    }
}
