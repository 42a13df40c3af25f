/*
 * Builds a LicensingReport from the master license and the license-information list of a
 * CustomerLicenseManagerService. The service is supplied through the setter; the private
 * constructor leaves the setter as the only way to provide it.
 */
package de.zalronix.license.reporter;

import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.reporter.data.LicensingReport;
import de.zalronix.licensing.reporter.data.LicensingReportException;

import java.util.List;

public final class CustomerLicenseReporter {
    
    private CustomerLicenseManagerService customerLicenseManager;
    
    
    private CustomerLicenseReporter(){
        super();
    }
    

    /**
     * Throws LicensingReportException while no service has been set. Otherwise it queries the
     * service twice and passes null for the two middle arguments of LicensingReport.newInstance.
     */
    public LicensingReport gererateLicensingReport() throws Exception {
                
        if( null == customerLicenseManager ){
            
            throw new LicensingReportException( "No refernece to Customer License-Manager (null)" );
        }

        final MasterLicense masterLicense = customerLicenseManager.getMasterLicense();      
        final List<LicenseInformations> licenseInformationsList = customerLicenseManager.getLicenseInformations();
               
        return LicensingReport.newInstance( masterLicense, null, null, licenseInformationsList );
    }
      
    
    public CustomerLicenseManagerService getCustomerLicenseManager(){
        
        return customerLicenseManager;
    }


    public void setCustomerLicenseManager( final CustomerLicenseManagerService customerLicenseManager ){
        
        this.customerLicenseManager = customerLicenseManager;
    }
}
