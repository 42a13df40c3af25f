package de.zalronix.license.core;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.licensing.api.LicenseCoreService;
import de.zalronix.licensing.api.LicenseHistoryStatus;
import de.zalronix.licensing.entities.ActivationData;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Example of the vendor portal's part: calls the running LicenseCoreService over RMI
 * (de.zalronix.managementserver.host / .port); the vendor key stays in the services' keystore.
 * The portal's records (master licences with their private runtime key, runtime licences, history)
 * are kept as serialized files in DIR.
 *
 * <pre>
 * issue DIR LICENSEE                writes DIR/mcx&lt;id&gt;.htl and DIR/runtime&lt;id&gt;.lic
 * activate DIR REQUEST ANSWER       answers a customer's activation request file
 * deactivate DIR REQUEST ANSWER     answers a customer's deactivation request file
 * </pre>
 */
public class VendorPortalExample {

	public static void main(String[] args) throws Exception {
		LicenseCoreService core = ContexServiceLocator.getInstance().getService(LicenseCoreService.class);
		File dir = new File(args[1]);
		if ("issue".equals(args[0])) {
			MasterLicense master = new MasterLicense();
			master.setUniqueserialid(System.currentTimeMillis());
			master.setLicensee(args[2]);
			master.setCreatingdomain("vendor portal example");
			master.setTimelimit(System.currentTimeMillis() + 365 * LicenseTestFixture.DAY);
			master = core.completeMasterLisence(master);
			Files.write(new File(dir, "mcx" + master.getUniqueserialid() + ".htl").toPath(), master.getRaw());
			store(dir, "master" + master.getUniqueserialid(), master);

			RuntimeLicense runtime = new RuntimeLicense();
			runtime.setUniqueserialid(master.getUniqueserialid() + 1);
			runtime.setVolume(1000);
			runtime.setTimelimit(master.getTimelimit());
			runtime.setFunctiongroups(Arrays.asList("DEFAULT"));
			runtime = core.completeRuntimeLicense(master, runtime);
			Files.write(new File(dir, "runtime" + runtime.getUniqueserialid() + ".lic").toPath(), runtime.getRaw());
			store(dir, "runtime" + runtime.getUniqueserialid(), runtime);
			return;
		}
		boolean activate = "activate".equals(args[0]);
		byte[] request = Files.readAllBytes(Paths.get(args[2]));
		ActivationData data = activate ? core.unpackActivationFile(request) : core.unpackDeactivationFile(request);
		MasterLicense master = (MasterLicense) load(dir, "master" + data.getUniqueMasterId());
		RuntimeLicense runtime = (RuntimeLicense) load(dir, "runtime" + data.getUniqueRuntimeId());
		LicenseHistoryStatus history = (LicenseHistoryStatus) load(dir, "history" + data.getUniqueRuntimeId());
		if (null == history) {
			history = new LicenseHistoryStatus();
		}
		byte[] answer = activate ? core.activateRuntimeLicense(master, runtime, history, data)
				: core.deactivateRuntimeLicense(master, runtime, history, data);
		Files.write(Paths.get(args[3]), answer);
		store(dir, "history" + data.getUniqueRuntimeId(),
				new LicenseHistoryStatus(activate ? data.getSecurityToken() : null, data.getVolumeUsed()));
	}

	private static void store(File dir, String name, Object record) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name + ".ser")))) {
			out.writeObject(record);
		}
	}

	private static Object load(File dir, String name) throws Exception {
		File file = new File(dir, name + ".ser");
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		}
	}
}
