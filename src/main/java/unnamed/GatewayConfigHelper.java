/*
 * Asks a gateway server for this client's company host configuration and stores the answer as host
 * records. fetchGateway1Config reads all stored hosts, takes the gateway 1 entry or a default, and
 * sends the request; fetchGateway2Config does the same for gateway 2 using hosts passed in by the
 * caller. Both success paths end in saveGatewayResponse, which writes the company and gateway
 * hosts through HostDao and then reports to the callback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

public class GatewayConfigHelper {

    public static final String GATEWAY1_URL = "http://releasegw1.gateway.example";

    public static final String GATEWAY2_URL = "http://releasegw2.gateway.example";

    public static void fetchGateway1Config(final Context context, final ResultCallback<Boolean, HostInfo> callback) {
        // Host records are keyed by number: 2 is read as the company host, 3 as gateway 1 and 4 as
        // gateway 2.
        SparseArray<HostInfo> initialHosts = HostDao.findAll(context);
        HostType hostType = HostType.GateWay1;
        HostInfo gateway1Host = initialHosts.get(3);
        // A missing record or an empty domain falls back to the built-in gateway 1 address, so a
        // request is always sent.
        gateway1Host = ensureGateway1Default(gateway1Host);
        // Failure goes to GatewayConfigCallback with the same loaded hosts; success is saved
        // against them.
        new GatewayRequest().setRequestType(3).setRequestInfo(buildRequestInfo(gateway1Host.companyId)).setUrl(gateway1Host.httpDomain)
                .onFailure(new GatewayConfigCallback(context, callback, initialHosts))
                .onSuccess(response -> saveGatewayResponse(context, response, callback, initialHosts));
    }

    public static void fetchGateway2Config(final Context context, final ResultCallback<Boolean, HostInfo> callback, SparseArray<HostInfo> hosts) {
        HostType hostType = HostType.GateWay2;
        HostInfo gateway2Host = hosts.get(4);
        gateway2Host = ensureGateway2Default(gateway2Host);
        new GatewayRequest().setRequestType(3).setRequestInfo(buildRequestInfo(gateway2Host.companyId)).setUrl(gateway2Host.httpDomain)
                .onFailure((code, data) -> {
                    if (callback != null) {
                        callback.onResult(true, null);
                    }
                })
                .onSuccess(response -> saveGatewayResponse(context, response, callback, hosts));
    }

    private static ClientInfo buildRequestInfo(int companyId) {
        String appId = AppPreferences.getAppId();
        if (TextUtils.isEmpty(appId))
            appId = IdProvider.getDefaultId();
        return new ClientInfo(appId, Platform.Android, companyId, AppPreferences.isDeveloper());
    }

    public static HostInfo ensureGateway1Default(HostInfo gateway1Host) {
        if (gateway1Host == null) {
            gateway1Host = new HostInfo();
        }
        if (TextUtils.isEmpty(gateway1Host.httpDomain)) {
            gateway1Host.httpDomain = GATEWAY1_URL;
        }
        return gateway1Host;
    }

    private static HostInfo ensureGateway2Default(HostInfo gateway2Host) {
        if (gateway2Host == null) {
            gateway2Host = new HostInfo();
        }
        if (TextUtils.isEmpty(gateway2Host.httpDomain)) {
            gateway2Host.httpDomain = GATEWAY2_URL;
        }
        return gateway2Host;
    }

    private static void saveGatewayResponse(final Context context, ServerConfig response, final ResultCallback<Boolean, HostInfo> callback, SparseArray<HostInfo> hosts) {
        // A null response returns early without calling the callback.
        if (response == null) {
            return;
        }
        HostInfo companyHost = null;
        boolean hasChanged = false;
        if (!TextUtils.isEmpty(response.tcpDomain)) {
            HostType hostType = HostType.CompanyMinor;
            HostInfo companyMinorHost = hosts.get(2);
            // Counts as changed when no company host is stored or its tcp domain differs; domains
            // that differ only in letter case count as unchanged.
            if (companyMinorHost == null || !companyMinorHost.tcpDomain.equalsIgnoreCase(response.tcpDomain)) {
                hasChanged = true;
            }
            companyHost = new HostInfo();
            companyHost.type = HostType.CompanyMinor;
            companyHost.companyId = response.companyId;
            companyHost.companyName = response.companyName;
            companyHost.httpDomain = response.httpDomain;
            companyHost.tcpDomain = response.tcpDomain;
            companyHost.tcpPort = response.tcpPort;
            companyHost.webDomain = response.webDomain;
            companyHost.primaryColor = response.primaryColor;
            companyHost.secondColor = response.secondColor;
            // The host from the response is written even when nothing has changed.
            HostDao.insert(context, companyHost);

        }
        // Each gateway domain is written only when the response carries one.
        if (!TextUtils.isEmpty(response.gateway1Domain)) {
            HostInfo gatewayHost = new HostInfo();
            gatewayHost.type = HostType.GateWay1;
            gatewayHost.companyId = response.companyId;
            gatewayHost.companyName = "Gateway1Domain";
            gatewayHost.httpDomain = response.gateway1Domain;
            HostDao.insert(context, gatewayHost);
        }
        if (!TextUtils.isEmpty(response.gateway2Domain)) {
            HostInfo gatewayHost = new HostInfo();
            gatewayHost.type = HostType.GateWay2;
            gatewayHost.companyId = response.companyId;
            gatewayHost.companyName = "Gateway2Domain";
            gatewayHost.httpDomain = response.gateway2Domain;
            HostDao.insert(context, gatewayHost);
        }
        if (callback != null) {
            // companyHost is null when the response had no tcp domain, so in that case the
            // callback gets false and null.
            callback.onResult(hasChanged, companyHost);
        }
    }
}
