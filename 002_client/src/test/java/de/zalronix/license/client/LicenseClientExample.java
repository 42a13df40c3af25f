package de.zalronix.license.client;

/**
 * Example: selects the token (-Dde.zalronix.license.token, else the single or the default one) from
 * the tracker of the core services, tracks one entity and prints the watermark and the function
 * groups. persist() stores the count where the licence manager reads it.
 */
public class LicenseClientExample {

    public static void main(String[] args) throws Exception {
        License.initialize();
        LicenseHolder holder = LicenseHolder.getInstance();
        String token = holder.getSelectedToken();
        String uri = args.length > 0 ? args[0] : "example://document/1";
        holder.trackEntities(token, uri, 1, 1);
        LicenseTrackerClient.getClient().persist();
        String watermark = holder.getWatermark(uri);
        System.out.println("token: " + token + ", count: " + LicenseTrackerClient.getClient().getEntityCount(token));
        System.out.println("watermark: " + watermark + ", accepted: " + holder.checkWatermark(uri, watermark));
        System.out.println("function groups: " + holder.getAvailableFunctionGroups());
    }
}
