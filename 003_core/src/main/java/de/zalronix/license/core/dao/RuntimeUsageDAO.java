/*
 * Hibernate DAO for RuntimeUsageDBO rows: it passes save, update and load to the generic base,
 * blocks deletion, and adds a lookup by rtid through a named query.
 */
package de.zalronix.license.core.dao;

import de.zalronix.license.core.dbo.RuntimeUsageDBO;

import java.util.List;

import org.hibernate.Query;

@SuppressWarnings("unchecked")
public class RuntimeUsageDAO extends AbstractDAO<RuntimeUsageDBO,Long> {
  public RuntimeUsageDAO(){}
  
  public void save(RuntimeUsageDBO o) {
    super.save(o);
  }
  
  public void update(RuntimeUsageDBO o) {
    super.update(o);
  }
  
  public void delete(RuntimeUsageDBO o) {
    // Always throws, so usage rows cannot be removed through this DAO.
    throw new RuntimeException("Not available. Security break.");
  }
  
  public RuntimeUsageDBO load(Long id) {
    return super.load(id);
  }
  
  public List<RuntimeUsageDBO>loadAll() {
    return super.loadAll();
  }
  
  public List<RuntimeUsageDBO> loadAllByRTID(long rtid) {
    // Runs the loadByRT query declared on RuntimeUsageDBO; it returns every row whose rtid
    // matches, or an empty list.
    Query query = getSessionFactory().getCurrentSession().getNamedQuery("loadByRT");
    query.setParameter("rtid",rtid);
    return query.list();
  }
}
