package de.zalronix.license.core;

import de.zalronix.license.core.io.ActivationFileCreater;
import de.zalronix.license.core.io.RuntimeLicenseReader;
import de.zalronix.license.core.rsa.RSAPairManagement;
import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseHistoryStatus;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.entities.ActivationData;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * Shared test fixture: a throwaway vendor key pair made at run time in a temp dir, the system
 * properties pointing at it, the core context of {@code license-core-service.xml} on a free RMI
 * port, and licences issued through {@link LicenseCoreServiceImpl}.
 */
public class LicenseTestFixture implements AutoCloseable {

	public static final long DAY = 24L * 60 * 60 * 1000;
	private static final String PASSWORD = "changeit";
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	/** temp dir; licenceDir holds the mcx*.htl, dataDir is the tracker data dir, confDir is ityx.conf */
	public final File dir, licenceDir, dataDir, confDir, keystore, publicKey;
	public final int port;
	public ClassPathXmlApplicationContext context;
	public LicenseCoreServiceImpl core;
	/** the vendor's record of each runtime licence, by its unique serial id */
	private final Map<Long, LicenseHistoryStatus> history = new HashMap<Long, LicenseHistoryStatus>();

	/** key pair, system properties, then the context started as LicenseCoreServices does */
	public LicenseTestFixture() throws Exception {
		this(true);
	}

	public LicenseTestFixture(boolean start) throws Exception {
		dir = Files.createTempDirectory("license-test").toFile();
		licenceDir = mkdir("licence");
		dataDir = mkdir("data");
		confDir = mkdir("conf");
		keystore = new File(dir, "vendor.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-keysize", "2048", "-alias", "vendor", "-dname", "CN=Test Vendor", "-validity", "2",
				"-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		byte[] out = keytool.getInputStream().readAllBytes();
		if (0 != keytool.waitFor()) {
			throw new IllegalStateException("keytool failed: " + new String(out));
		}
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		publicKey = new File(dir, "public.key");
		Files.write(publicKey.toPath(), RSAPairManagement.publicKeyToBinary(new KeyPair(store.getCertificate("vendor")
				.getPublicKey(), null)));
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("license.keystore.location", keystore.toURI().toString());
		System.setProperty("license.keystore.type", "JKS");
		System.setProperty("license.keystore.password", PASSWORD);
		System.setProperty("license.key.alias", "vendor");
		System.setProperty("license.key.password", PASSWORD);
		System.setProperty("license.publickey.location", publicKey.toURI().toString());
		System.setProperty("java.rmi.server.hostname", "localhost");
		System.setProperty("de.zalronix.managementserver.host", "localhost");
		System.setProperty("de.zalronix.managementserver.port", Integer.toString(port));
		System.setProperty("de.zalronix.license.tracker.datadir", dataDir.getPath());
		System.setProperty("de.zalronix.license.dir", licenceDir.getPath());
		System.setProperty("ityx.conf", confDir.getPath());
		if (start) {
			start();
		}
	}

	private File mkdir(String name) {
		File f = new File(dir, name);
		f.mkdirs();
		return f;
	}

	/** starts the context of license-core-service.xml as LicenseCoreServices does */
	public void start() {
		context = new ClassPathXmlApplicationContext("license-core-service.xml");
		core = context.getBean(LicenseCoreServiceImpl.class);
	}

	/** a completed master licence (with its private runtime key), not written */
	public MasterLicense master(long timelimit) throws Exception {
		MasterLicense master = new MasterLicense();
		master.setUniqueserialid(SERIAL.incrementAndGet());
		master.setLicensee("Test Licensee");
		master.setTimelimit(timelimit);
		return core.completeMasterLisence(master);
	}

	/** a master licence valid for a year, written as the only mcx*.htl of the licence dir */
	public MasterLicense issueMaster() throws Exception {
		return writeMaster(master(System.currentTimeMillis() + 365 * DAY));
	}

	public MasterLicense writeMaster(MasterLicense master) throws Exception {
		for (File f : licenceDir.listFiles((d, n) -> n.startsWith("mcx") && n.endsWith(".htl"))) {
			f.delete();
		}
		Files.write(new File(licenceDir, "mcx" + master.getUniqueserialid() + ".htl").toPath(), master.getRaw());
		return master;
	}

	/** a completed runtime licence of the master; its file content is getRaw() */
	public RuntimeLicense issueRuntime(MasterLicense master, long volume, long timelimit, String... functiongroups)
			throws Exception {
		RuntimeLicense runtime = new RuntimeLicense();
		runtime.setUniqueserialid(SERIAL.incrementAndGet());
		runtime.setVolume(volume);
		runtime.setTimelimit(timelimit);
		runtime.setFunctiongroups(Arrays.asList(functiongroups));
		return core.completeRuntimeLicense(master, runtime);
	}

	/** the vendor's answer to a customer's activation request; remembers the activation */
	public byte[] activate(MasterLicense master, byte[] request) throws Exception {
		ActivationData data = core.unpackActivationFile(request);
		RuntimeLicense runtime = RuntimeLicenseReader.getDeactivatedRuntime(master,
				ActivationFileCreater.decodeActivationFile(request).getRuntimeLicense());
		byte[] answer = core.activateRuntimeLicense(master, runtime, status(data), data);
		history.put(data.getUniqueRuntimeId(), new LicenseHistoryStatus(data.getSecurityToken(), data.getVolumeUsed()));
		return answer;
	}

	/** the vendor's answer to a customer's deactivation request; remembers the deactivation */
	public byte[] deactivate(MasterLicense master, byte[] request) throws Exception {
		ActivationData data = core.unpackDeactivationFile(request);
		RuntimeLicense runtime = RuntimeLicenseReader.getActivatedRuntime(master, data.getSecurityToken(),
				ActivationFileCreater.decodeActivationFile(request).getRuntimeLicense());
		byte[] answer = core.deactivateRuntimeLicense(master, runtime, status(data), data);
		history.put(data.getUniqueRuntimeId(), new LicenseHistoryStatus(null, data.getVolumeUsed()));
		return answer;
	}

	/** the customer's licence manager, as the context exports it */
	public CustomerLicenseManagerService customer() {
		return context.getBean("customerLicenseManagerService", CustomerLicenseManagerService.class);
	}

	/** the customer's licence tracker, as the context exports it */
	public LicenseTrackerService tracker() {
		return context.getBean("licenseTrackerService", LicenseTrackerService.class);
	}

	/** the customer's row of the runtime licence, or null */
	public LicenseInformations info(RuntimeLicense runtime) throws Exception {
		for (LicenseInformations li : customer().getLicenseInformations()) {
			if (li.getUniqueSerialID() == runtime.getUniqueserialid()) {
				return li;
			}
		}
		return null;
	}

	/** the customer adds the runtime licence file, activates it under the token with the vendor, reloads the tracker */
	public LicenseInformations addAndActivate(MasterLicense master, RuntimeLicense runtime, String token) throws Exception {
		customer().addRuntimeLicense("rt" + runtime.getUniqueserialid() + ".lic", runtime.getRaw());
		customer().loadActivatedRuntime(token, activate(master, customer().createActivationData(info(runtime))));
		tracker().reload();
		return info(runtime);
	}

	private LicenseHistoryStatus status(ActivationData data) {
		LicenseHistoryStatus status = history.get(data.getUniqueRuntimeId());
		return null == status ? new LicenseHistoryStatus() : status;
	}

	@Override
	public void close() {
		if (null != context) {
			context.close();
		}
		FileSystemUtils.deleteRecursively(dir);
	}
}
