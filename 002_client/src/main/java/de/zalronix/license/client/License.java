/*
 * Selects the runtime license token for the current execution context and stores it there. A token
 * is resolved from an argument, the system property, the single available token or the tracker's
 * default token. It is authenticated through the shared LicenseHolder, and the returned
 * LicenseToken is stored under "de.zalronix.license.token", which LicenseHolder.getSelectedToken
 * later reads; clearContext sets that entry to null.
 */
package de.zalronix.license.client;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.exception.LicensingException;
import de.zalronix.licensing.exception.NonUniqueLicenseTokenException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class License {

    private static final Logger logger = LoggerFactory.getLogger(License.class);

    /**
     * Reads the token from the system property "de.zalronix.license.token". An unset property is
     * treated like an empty token.
     */
    public static void initialize() throws LicensingException {
        initialize(System.getProperty("de.zalronix.license.token"));
    }

    /**
     * An empty argument resolves to the only available token when exactly one exists, otherwise to
     * the tracker's default token. For example, tokens ["A","B"] with a null argument and an empty
     * default throw NonUniqueLicenseTokenException. A non-empty argument is kept as given and is
     * not checked against the available list here.
     */
    public static void initialize(String token) throws LicensingException {
        List<String> tokens = LicenseHolder.getInstance().getAvailableTokens();
        if (tokens.isEmpty()) {
            throw new LicensingException("No RuntimeLicense available!");
        }
        if (tokens.size() == 1 && (token==null || token.isEmpty())) {
            token = tokens.get(0);
        }
        else{
            if(token==null || token.isEmpty()){
                String defaultToken = LicenseHolder.getInstance().getDefaultToken();
                if(StringUtils.isEmpty(defaultToken)){
                    throw new NonUniqueLicenseTokenException("No default token set. Please specify a license token!");
                }
                token = defaultToken;
            }
        }
        setSelectedToken(token);
        logger.debug("License token set to: " + token);
    }

    public static void setSelectedToken(String token){
        if(StringUtils.isEmpty(token)){
            throw new LicensingException("License token must not be null or empty!");
        }
        // The stored value is the token returned by authentication, not the one built from the
        // string.
        LicenseToken  licenseToken = LicenseHolder.getInstance().authenticateLicenseToken(new LicenseToken(token));
        ExecutionContextHolder.get().set("de.zalronix.license.token", licenseToken);
    }

    public static void clearContext() {
        ExecutionContextHolder.get().set("de.zalronix.license.token", null);
    }
}
