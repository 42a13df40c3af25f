/*
 * JPA entity for table cxlix_rtusage: each row holds an rtid, hit and year counters and an
 * optional payload blob. It declares the loadByRT named query that RuntimeUsageDAO uses to fetch
 * every row with a given rtid.
 */
package de.zalronix.license.core.dbo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Counting of license-operations of a run-time license
 */
@Entity
@Table(name="cxlix_rtusage")
@NamedQueries({
  // Selects by exact rtid match; its rtid parameter must be bound before the query runs.
  @NamedQuery(name="loadByRT",query="select o from RuntimeUsageDBO o where o.rtid =:rtid"),
})
public class RuntimeUsageDBO {
  @Id
  @GeneratedValue(strategy=GenerationType.AUTO)
  private long id;
  // Plain long column compared by loadByRT; no foreign-key mapping ties it to another entity.
  private long rtid;
  private long hit;
  private long year;
  
  @Column (length=999999)
  private byte[] payload;
  
  // Unlike RuntimeLicenseDBO.print, it starts with no class name; the payload shows only as a byte
  // count or "null".
  public final StringBuilder print() {  
    StringBuilder sb = new StringBuilder();
    sb.append("\n\t - id       " + id);
    sb.append("\n\t - rtid     " + rtid);
    sb.append("\n\t - hit      " + hit);
    sb.append("\n\t - year     " + year);
    sb.append("\n\t - payload  " + (null != payload ? payload.length + " bytes" : "null"));
    return sb;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public byte[] getPayload() {
    return payload;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public long getRtid() {
    return rtid;
  }
  
  public void setRtid(long rtid) {
    this.rtid = rtid;
  }
  
  public long getHit() {
    return hit;
  }
  
  public void setHit(long hit) {
    this.hit = hit;
  }
  
  public long getYear() {
    return year;
  }
  
  public void setYear(long year) {
    this.year = year;
  }  
}
