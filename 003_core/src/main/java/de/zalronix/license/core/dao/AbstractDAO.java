/*
 * Generic Hibernate data-access base: a subclass fixes the entity type through its type arguments,
 * and the base runs save, update, delete and lookups through the current session of an injected
 * SessionFactory.
 */
package de.zalronix.license.core.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;

public class AbstractDAO<T, ID extends Serializable> {
    /**
     * Read from the runtime class's generic superclass, so it works only for a direct subclass
     * with concrete type arguments; RuntimeUsageDAO yields RuntimeUsageDBO.class, while a plain
     * AbstractDAO instance fails the ParameterizedType cast during construction.
     */
    protected Class<T> persistentClass= (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0]; 
    /**
     * Must be set through the setter before any data call, and getCurrentSession needs an active
     * session context.
     */
    protected SessionFactory sessionFactory;    
    public AbstractDAO(){}
      
    public void save(T o) {
      sessionFactory.getCurrentSession().persist(o);
    }
    
    public void update(T o) {
      // merge copies the state onto a managed instance and discards the returned copy, so o itself
      // stays detached.
      sessionFactory.getCurrentSession().merge(o);
    }
    
    public void delete(T o) {
      sessionFactory.getCurrentSession().delete(o);
    }
    
    public T load(ID id) {
      // get returns null when no row has this id.
      return sessionFactory.getCurrentSession().get(persistentClass,id);
    }
    
    public List<T> loadAll() {
      Criteria criteria = sessionFactory.getCurrentSession().createCriteria(persistentClass); 
      return criteria.list();
    }
    
    public SessionFactory getSessionFactory() {
      return sessionFactory;
    }
    
    public void setSessionFactory(SessionFactory sessionFactory) {
      this.sessionFactory = sessionFactory;
    }
}
