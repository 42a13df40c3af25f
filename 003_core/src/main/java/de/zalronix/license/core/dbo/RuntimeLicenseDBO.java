/*
 * JPA entity for table cxlix_rtclient, holding one stored run-time license: the raw license bytes,
 * default and activated flags, a disabled value in column disb, and the token, filename and
 * dstoken strings. It also implements SecondaryLicenseInformations. print gives a text dump for
 * logging, and the disabled accessors keep that value from ever reading as null.
 */
package de.zalronix.license.core.dbo;

import de.zalronix.licensing.api.SecondaryLicenseInformations;
import de.zalronix.licensing.api.Tool;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Configured (stored) licenses for run-time license clients
 */
@Entity
@Table(name="cxlix_rtclient")
public class RuntimeLicenseDBO implements SecondaryLicenseInformations{
  /**
   * The primary key is generated by the provider with the AUTO strategy; a new entity holds 0
   * until it is persisted.
   */
  @Id
  @GeneratedValue(strategy=GenerationType.AUTO)
  private long id;
  
  /**
   * The large length lets the mapped column hold the whole license blob.
   */
  @Column (length=999999)
  private byte[] license;
  
  private boolean defaultlicense = false;
  private boolean activated = false;
  
  /**
   * A boxed Integer, so a NULL database value can load; the accessors below turn null into 0.
   */
  @Column(name="disb")
  private Integer disabled = 0;
  
  private String token;
  private String filename;
  private String dstoken;
  
  @Transient
  public final StringBuilder print() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("\n\t - id             = " + id);
    sb.append("\n\t - activated      = " + activated);
    sb.append("\n\t - defaultlicense = " + defaultlicense);
    sb.append("\n\t - license        = " + (Tool.nn(license) ? license.length + " bytes" : "null"));
    sb.append("\n\t - filename       = " + filename);
    sb.append("\n\t - token          = " + token);
    sb.append("\n\t - dstoken        = " + dstoken);
    sb.append("\n\t - disabled       = " + disabled);
    return sb;
  }
  
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public byte[] getLicense() {
    return license;
  }

  public void setLicense(byte[] license) {
    this.license = license;
  }

  public String getToken() {
    return token;
  }
  
  public void setToken(String token) {
    this.token = token;
  }
  
  public boolean isDefaultlicense() {
    return defaultlicense;
  }

  public void setDefaultlicense(boolean defaultlicense) {
    this.defaultlicense = defaultlicense;
  }
  
  public boolean isActivated() {
    return activated;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }
  
  public Integer getDisabled() {
    // Replaces a null loaded from the database with 0 and keeps it, so callers can unbox the
    // result.
    if(disabled == null){
      disabled = 0;
    }
    return disabled;
  }

  public void setDisabled(Integer disabled) {
    // Stores 0 for null, so the field stays non-null once this setter has been used.
    if(disabled == null){
      this.disabled = 0;
    } else {
      this.disabled = disabled;
    }
  }
  
  public void setDstoken(String createToken) {
    this.dstoken = createToken;
  }

  public String getDstoken() {
    return dstoken;
  }
}
