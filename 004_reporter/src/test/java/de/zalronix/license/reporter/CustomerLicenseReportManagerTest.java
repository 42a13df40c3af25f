/*
 * Runs the reporter end to end against the core's customer services, with mail going to GreenMail
 * on loopback. The fixture, its two runtime licenses and the mail server are built once and shared
 * by every test as static state, and the inbox is emptied before each test. Each test that needs
 * the reporter first writes the configuration XML through configure(). Only then does it start the
 * reporter, either through the runner or through a Spring context built from CTX_NAME, so that the
 * file just written is what gets read. Messages are then checked over GreenMail's API or read back
 * over IMAP with EmailReader.
 */
package de.zalronix.license.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import de.zalronix.license.core.LicenseTestFixture;
import de.zalronix.license.reporter.email.EmailException;
import de.zalronix.license.reporter.email.EmailMessage;
import de.zalronix.license.reporter.email.EmailPersister;
import de.zalronix.license.reporter.email.EmailReader;
import de.zalronix.license.reporter.email.entities.Email;
import de.zalronix.license.reporter.email.entities.EmailCfg;
import de.zalronix.license.reporter.email.entities.Imap;
import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.license.reporter.email.entities.Smtp;
import de.zalronix.license.reporter.quartz.LicenseReporterQuartz;
import de.zalronix.license.reporter.quartz.database.DatabaseFile;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.reporter.data.LicensingReport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** the reporter beside the customer services of the core, mailing to GreenMail on loopback */
class CustomerLicenseReportManagerTest {

    /**
     * Shared by all tests: holds the licenses the reports list and the conf directory configure()
     * writes into.
     */
    private static LicenseTestFixture fixture;
    private static GreenMail mail;
    private static GreenMailUser user;
    private static int smtpPort, imapPort;

    @BeforeAll
    static void start() throws Exception {
        fixture = new LicenseTestFixture();
        // Sets the datadir property to a directory under the fixture before any test builds the
        // reporter, so the reporter's files stay inside the fixture.
        System.setProperty( "de.zalronix.license.reporter.datadir", new File( fixture.dir, "reporter" ).getPath() );
        MasterLicense master = fixture.issueMaster();
        // Thirty days ahead, so both runtime licenses are still valid while the tests run.
        long end = System.currentTimeMillis() + 30 * LicenseTestFixture.DAY;
        // The first license is added and activated under the token tokA, which the mailed report
        // must show.
        fixture.addAndActivate( master, fixture.issueRuntime( master, 100, end, "ocr" ), "tokA" );
        // The second license is only added under the file name b.lic, which the report must not
        // show because configure() leaves the filename column without a name.
        fixture.customer().addRuntimeLicense( "b.lic", fixture.issueRuntime( master, 50, end, "ocr" ).getRaw() );
        // Both ports are picked at runtime, so the tests do not depend on fixed SMTP or IMAP ports
        // being free.
        smtpPort = freePort();
        imapPort = freePort();
        mail = new GreenMail( new ServerSetup[] { new ServerSetup( smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP ),
                new ServerSetup( imapPort, "localhost", ServerSetup.PROTOCOL_IMAP ) } );
        // These credentials must match what imap() logs in with, and the address is the recipient
        // configure() mails to.
        user = mail.setUser( "report@localhost", "report", "secret" );
        mail.start();
    }

    @AfterAll
    static void stop() {
        mail.stop();
        fixture.close();
    }

    @BeforeEach
    void emptyInbox() throws Exception {
        // Purged before every test, so each test's counts and reads see only the messages it
        // caused itself.
        mail.purgeEmailFromAllMailboxes();
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the operating system choose a free port, and closing the socket
        // releases it again for GreenMail.
        try( ServerSocket socket = new ServerSocket( 0 ) ) {
            return socket.getLocalPort();
        }
    }

    /** license-report-emails.xml in ityx.conf, written as EmailPersister writes it */
    private static void configure( String cron, boolean withSmtp ) throws Exception {
        // Each call builds a fresh configuration and overwrites the previous file, so tests do not
        // inherit each other's settings.
        EmailCfg cfg = new EmailCfg();
        cfg.setEnabled( true );
        cfg.setCronExpression( cron );
        cfg.setMisfireThresholdSeconds( 60 );
        Email email = new Email();
        email.setTo( "report@localhost" );
        email.setFrom( "reporter@localhost" );
        email.setSubject( "Licensing report" );
        // The body is only the placeholder, which the reporter replaces with the report table, so
        // the table rows are all the first test finds in the body.
        email.setBody( "_report_table_" );
        cfg.setUsageReportEmail( email );
        // Without SMTP the configuration is still written, which
        // badCronOrMissingSmtpLeavesTheReporterDisabled expects to leave the reporter disabled.
        if( withSmtp ) {
            Smtp smtp = new Smtp();
            smtp.setSmtpServer( "localhost" );
            smtp.setSmtpServerPort( smtpPort );
            cfg.setSmtp( smtp );
        }
        ReportColumns columns = new ReportColumns();
        // A null column name drops the filename column from the report, as the first test asserts.
        columns.setNameFilename( null );
        cfg.setReportColumns( columns );
        Files.write( new File( fixture.confDir, CustomerLicenseReportManager.CFG_NAME ).toPath(),
                new EmailPersister( fixture.confDir ).toXml( cfg ).getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Connection settings for EmailReader, matching the GreenMail user set up in start().
     */
    private static Imap imap() {
        Imap imap = new Imap();
        imap.setImapServer( "localhost" );
        imap.setImapServerPort( imapPort );
        imap.setImapServerUser( "report" );
        imap.setImapServerPassword( "secret" );
        return imap;
    }

    private static boolean enabled() {
        // A new context for each call reads the configuration file as it is now, and the
        // try-with-resources closes it again so no scheduler is left running.
        try( ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext( CustomerLicenseReportManager.CTX_NAME ) ) {
            return ctx.getBean( CustomerLicenseReportManager.class ).isEnabled();
        }
    }

    @Test
    void firedJobMailsTheReportAndTheReaderReadsAndDeletesIt() throws Exception {
        // A Quartz cron expression with a seconds field that fires every two seconds, so one
        // firing comes well inside the 30-second wait.
        configure( "0/2 * * * * ?", true );
        new CustomerLicenseReportManagerRunner().init();
        try {
            assertTrue( mail.waitForIncomingEmail( 30000, 1 ) );
        }
        finally {
            // The scheduler is shut down in finally, even if the wait fails, so it stops mailing
            // into the later tests.
            LicenseReporterQuartz.instance( null ).shutdownScheduler();
        }
        String body = GreenMailUtil.getBody( mail.getReceivedMessages()[0] );
        // header row and separator row, then one row per licence
        assertEquals( 2 + fixture.customer().getLicenseInformations().size(), body.split( "<tr" ).length - 1 );
        assertTrue( body.contains( "tokA" ) && body.contains( "License Token" ) );
        // the column without a name is left out
        assertFalse( body.contains( "Plain Filename" ) || body.contains( "b.lic" ) );

        // The test expects a message this reader has read to be removed from the server, which the
        // loop below checks by message ID.
        List<EmailMessage> read = new EmailReader( imap(), true ).read();
        assertEquals( "Licensing report", read.get( 0 ).getMessage().getSubject() );
        String id = ( (MimeMessage) read.get( 0 ).getMessage() ).getMessageID();
        for( MimeMessage left : mail.getReceivedMessages() ) assertNotEquals( id, left.getMessageID() );
    }

    @Test
    void badCronOrMissingSmtpLeavesTheReporterDisabled() throws Exception {
        configure( "0/2 * * * * ?", true );
        assertTrue( enabled() );
        configure( "every two seconds", true );
        assertFalse( enabled() );
        configure( "0/2 * * * * ?", false );
        assertFalse( enabled() );
    }

    @Test
    void readerKeepsTheInboxWhenAMessageCannotBeRead() throws Exception {
        // One message with a sender and one without, delivered straight into the user's mailbox.
        for( String from : new String[] { "reporter@localhost", null } ) {
            MimeMessage message = new MimeMessage( (Session) null );
            if( null != from ) message.setFrom( from );
            message.setSubject( "Licensing report" );
            message.setText( "report" );
            user.deliver( message );
        }
        // the message without a sender fails the read
        assertThrows( EmailException.class, () -> new EmailReader( imap(), true ).read() );
        // Both messages are still there, including the readable one, so a failed read removes
        // nothing.
        assertEquals( 2, mail.getReceivedMessages().length );
    }

    @Test
    void eventsCloseTogetherMailTheirOwnReports() throws Exception {
        configure( "0/2 * * * * ?", true );
        Set<String> reported = new HashSet<>(), mailed = new HashSet<>();
        try( ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext( CustomerLicenseReportManager.CTX_NAME ) ) {
            CustomerLicenseReportManager manager = ctx.getBean( CustomerLicenseReportManager.class );
            // Changes only the in-memory configuration of this bean, so the body carries the
            // licensee placeholder without rewriting the file.
            manager.getConfiguration().getUsageReportEmail().setBody( "Report of _licensee_" );
            // Eight events are reported back to back, with no wait between them.
            for( int i = 0; i < 8; i++ ) {
                MasterLicense master = new MasterLicense();
                master.setLicensee( "licensee" + i );
                reported.add( master.getLicensee() );
                manager.reportEvent( LicensingReport.newInstance( master, null, null, Collections.emptyList() ) );
            }
            // This waits inside the try block so the context is still open while the mails are
            // sent.
            assertTrue( mail.waitForIncomingEmail( 30000, 8 ) );
        }
        for( MimeMessage message : mail.getReceivedMessages() ) {
            // The pattern takes a single digit, which covers licensee0 to licensee7.
            Matcher licensee = Pattern.compile( "Report of (licensee\\d)" ).matcher( GreenMailUtil.getBody( message ) );
            if( licensee.find() ) mailed.add( licensee.group( 1 ) );
        }
        // Equal sets mean every event produced its own mail with its own licensee, with none lost
        // and none merged into another.
        assertEquals( reported, mailed );
    }

    @Test
    void schedulerDatabaseKeepsItsTablesAfterACleanShutdown() throws Exception {
        DatabaseFile database = new DatabaseFile();
        try( Connection connection = database.getConnection(); Statement statement = connection.createStatement() ) {
            // A marker row, to show that the table contents survive the shutdown and reopening of
            // the database.
            statement.execute( "INSERT INTO qrtz_locks VALUES ( 'test', 'kept' )" );
        }
        // SQL SHUTDOWN, which removes the database's .log file
        database.destroy();
        // A second DatabaseFile opens the same database again after the shutdown.
        try( Connection connection = new DatabaseFile().getConnection(); Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery( "SELECT COUNT(*) FROM qrtz_locks WHERE lock_name = 'kept'" ) ) {
            rows.next();
            assertEquals( 1, rows.getInt( 1 ) );
        }
    }
}
