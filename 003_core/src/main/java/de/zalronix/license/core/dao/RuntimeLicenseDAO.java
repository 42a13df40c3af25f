/*
 * Data access for RuntimeLicenseDBO keyed by Long, inheriting every operation from AbstractDAO.
 */
package de.zalronix.license.core.dao;

import de.zalronix.license.core.dbo.RuntimeLicenseDBO;

public class RuntimeLicenseDAO extends AbstractDAO<RuntimeLicenseDBO,Long> {
  public RuntimeLicenseDAO(){}
}
