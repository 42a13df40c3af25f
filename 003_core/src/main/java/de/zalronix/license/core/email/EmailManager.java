/*
 * Sends usage-alarm e-mails for run-time licenses. A lazily created singleton reads and validates
 * license-usage-emails.xml from the directory named by the ityx.conf system property; a null
 * configuration turns off the whole feature. countEvent turns count and volume into a percentage.
 * When that reaches the configured level, and no alarm for the token has fired within the repeat
 * window, it records the time and starts a thread. That thread fills the shared configured Email
 * and sends it through EmailSender.
 */
package de.zalronix.license.core.email;

import de.zalronix.license.core.email.entities.Email;
import de.zalronix.license.core.email.entities.EmailCfg;
import de.zalronix.license.core.email.util.Tool;
import de.zalronix.licensing.entities.MasterLicense;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sending e-mails if usage is more than the configured percentage
 */
public class EmailManager implements EmailMessagePlaceholder{
  private static final Logger log = LoggerFactory.getLogger(EmailManager.class);
  
  public static final String CFG = "license-usage-emails.xml";
  
  private static EmailManager INSTANCE = null;
  
  /**
   * Creates the manager on the first call and returns the same instance after that, so
   * configuration is read only once.
   */
  public static final EmailManager getInstance(){
    if(null == INSTANCE) {
      INSTANCE = new EmailManager();
    }
    return INSTANCE;
  }
  
  /**
   * Access to the configuration is ready = ((null != cfg) ? true : false)
   */
  private final EmailCfg cfg;
  /**
   * Maps each token to the millisecond time of its last alarm; entries are only added or
   * overwritten, never removed here.
   */
  private final Map<String,Long> lastUsageAlarmTimestamps = new HashMap<String,Long>();
  
  private EmailManager(){
    // cfg is final, so configuration changes take effect only when a new instance is built.
    cfg = getConfiguration();
    if(null != cfg){
      log.info("License-emails enabled");
      if(log.isDebugEnabled()){
        log.debug("" + cfg.print());
      }
    }
  }
  
  /**
   * @return NULL = EMAIL is disabled. Otherwise the configuration object. 
   */
  private final static EmailCfg getConfiguration(){    
    // Each failure below (property unset, path missing, not a directory) is logged and returns
    // null, which disables e-mails.
    String ityxConf = System.getProperty("ityx.conf",null);
    if(!Tool.nn(ityxConf)){
      log.warn("Can't check configuration of the License EMail-Manager: value of the system property ityx.conf is NULL");
      return null;
    }
       
    File ityxConfDirectory = new File(ityxConf);
    if(!ityxConfDirectory.exists()) {
      log.error("Can't check configuration of the License EMail-Manager: ityx.conf [" + ityxConfDirectory + "] doesn't exist!");
      return null;
    }
    if(!ityxConfDirectory.isDirectory()) {
      log.error("Can't check configuration of the License EMail-Manager: ityx.conf [" + ityxConfDirectory + "] is not a directory!");
      return null;
    }
    
    
    File cfgFile = new File(ityxConfDirectory,CFG);
    // A missing file is logged only at debug level, since that is the normal way to leave e-mails
    // off.
    if(!cfgFile.exists()) {
      log.debug("Configuration of the License EMail-Manager is not found: license e-mails are disabled");
      return null;
    }
     
    EmailCfg cfg = null;
    try {
      // EmailPersister reads the file relative to the configuration directory; an IOException
      // disables e-mails instead of propagating.
      cfg = (EmailCfg)new EmailPersister(ityxConfDirectory).fromFile(CFG);
    } catch (IOException e) {
      log.error("Failure reading/creating configuration of the license-emails: ",e);
      return null;
    }
    
    // The null check guards the Boolean unboxing; a missing or false enabled flag falls through to
    // the disabled return.
    if(null != cfg.getEnabled() && cfg.getEnabled()){
      //
      // validate
      //
      if(null == cfg.getSmtp()){
        log.error("Configuration of the License EMail-Manager is incomplete: no SMTP-server configured!");
        return null;
      } 
      if(null == cfg.getUsageAlarmEmail()){
        log.error("Configuration of the License EMails is incomplete: no message configured!");
        return null;
      }
      
      if(!Tool.nn(cfg.getUsageAlarmEmail().getSubject())){
        // optional
        cfg.getUsageAlarmEmail().setSubject("Mediatrix License Usage about to expire!");
      }
      
      if(!Tool.nn(cfg.getUsageAlarmEmail().getTo())){
        log.error("Configuration of the License EMails is incomplete: no TO-address configured!");
        return null;
      }
      
      if(!Tool.nn(cfg.getUsageAlarmEmail().getFrom())){
        // optional
        if(!Tool.nn(Email.DEFAULT_FROM)){
          log.error("Email-FROM cannot be configured: messages will not be send");
          return null;
        } else {
          cfg.getUsageAlarmEmail().setFrom(Email.DEFAULT_FROM);
        }
      }
                  
      return cfg;
    }
    log.debug("Configuration of the License EMail-Manager: license e-mails are disabled");
    return null;
  }
  
  /**
   * If usage goes above the allowed percent-level the register alarm
   */
  public void countEvent(final MasterLicense masterLicense,final String token,final long volume,final long count){   
    // Returns without any effect when configuration is disabled or invalid.
    if(null == cfg ){
      // Can't find (or load) any usable configuration
      return;
    }
    Long lastUsageAlarmTimestamp = lastUsageAlarmTimestamps.get(token);
    boolean hasBeenSend = null != lastUsageAlarmTimestamp;
    // Example: last alarm at 1,000,000 ms with a 600,000 ms window suppresses every event for that
    // token until 1,600,000 ms.
    if(hasBeenSend && System.currentTimeMillis() - lastUsageAlarmTimestamp < cfg.getMaxUsageAlarmRepeatMilliseconds()){
      // Don't spam
      if(log.isTraceEnabled()){
        log.trace("Alarm-message for the run-time license " + token + " has RECENTLY been send at " + new Date(lastUsageAlarmTimestamp));
      }
      return;
    } else {
      if(log.isTraceEnabled()){
        if(hasBeenSend){
          log.trace("Alarm-message for the run-time license " + token + " has been send at " + new Date(lastUsageAlarmTimestamp));
        } else {
          log.trace("Alarm-message for the run-time license " + token + " has never been send");
        }
      }
    }
    // Example: count 450 of volume 500 gives 90.0; a volume of 0 gives Infinity for a positive
    // count (always alarms) or NaN for a zero count (never alarms).
    double usageStatusPercentDouble = 100.0 * ((double)count/volume);
    
    if(log.isTraceEnabled()){
      // The cast truncates, so 89.9 logs as 89.
      int status = (int)usageStatusPercentDouble;
      log.trace("Run-time license " + token + ": Usage=" + status + "%  Limit=" + volume +"  Count=" + count + " Max=" + cfg.getMaxUsageAlarm() + "%");
    }
    
    // Equality triggers: with a 90% threshold, exactly 90.0 sends.
    if(usageStatusPercentDouble >= cfg.getMaxUsageAlarm()){
      if(log.isTraceEnabled()){
        log.trace("Usage-alarm status detected for the run-time license " + token + "...");
      }
      // The time is recorded before sending, so a send that fails still suppresses repeats until
      // the window passes.
      lastUsageAlarmTimestamps.put(token,new Long(System.currentTimeMillis()));
      
      // Truncated like the trace value: 91.7 becomes "91%".
      String percent = new Integer((int)usageStatusPercentDouble).toString() + "%";
      
      if(null != cfg.getUsageAlarmEmail()) {

        if(log.isTraceEnabled()){
          log.trace("Thread to send e-mail ...");
        }
        // Each alarm starts a new thread, so countEvent returns without waiting for SMTP.
        new Thread(runnableAlarmSendTask(masterLicense,token,volume,count,percent)).start();

      } else {
        log.error("Usage is more than " + cfg.getMaxUsageAlarm() + "% but e-mail template is not configured! E-Mail was not send!");
      }
    }
  }
  
  private final Runnable runnableAlarmSendTask(final MasterLicense masterLicense,final String token,final long volume,final long count,final String percent){
    return new Runnable(){
      public void run(){
        if(log.isTraceEnabled()){
          log.trace("Thread to send e-mail running ...");
        }
        Email email = cfg.getUsageAlarmEmail();
        
        // alarms close together share the configured Email, so one sends at a time
        synchronized(email){
          // These setters overwrite the previous alarm's values on the shared Email before this
          // send.
          email.setMasterLicense(masterLicense);
          email.setToken(token);
          email.setUsed(count);
          email.setLimit(volume);
          email.setPercent(percent);
          email.setMaxPercentage(cfg.getMaxUsageAlarm());
        
          try{
            if(log.isTraceEnabled()){
              log.trace("Thread to send e-mail sending message ...");
            }
            // A new sender is built from the SMTP configuration for every message.
            EmailSender emailSender = new EmailSender(cfg.getSmtp());
            emailSender.send(email);
            log.info("Thread to send e-mail has been send a message to " + email.getTo() + ": " + email.getSubject());            
          } catch(Throwable t){
            log.error("Thread to send e-mail got failure while sending: ",t);
          }        
        }
      }
    };
  };
}
