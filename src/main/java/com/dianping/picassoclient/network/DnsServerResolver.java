/*
 * Looks up the device's DNS server addresses, first from the system property dump printed by the
 * getprop command. Only when that yields nothing does it fall back to the connectivity service's
 * link properties for networks of the active network's type. Both readers return an empty array
 * rather than null when they find nothing.
 */
package com.dianping.picassoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsServerResolver {
    private static final String TAG = DnsServerResolver.class.getSimpleName();

    /**
     * Never returns null; an empty array means neither source produced an address.
     */
    public static String[] getDnsServers2(Context context) {
        String[] dnsList = readDnsFromGetprop();
        if (dnsList.length == 0) {
            dnsList = readDnsFromNetworks(context);
        }
        return dnsList;
    }

    /**
     * @return dns server address list.
     */
    private static String[] readDnsFromGetprop() {
        List<String> dnsList = new ArrayList<>();
        java.lang.Process process = null;
        LineNumberReader lineNumberReader = null;
        try {
            // getprop prints each property as [name]: [value], one per line; the child process is
            // destroyed in the finally block whatever happens.
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            lineNumberReader = new LineNumberReader(
                    new InputStreamReader(inputStream));
            String line;
            while ((line = lineNumberReader.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) {
                    continue;
                }
                // For the line [a.dns]: [x], split is 6, so property is a.dns (the leading bracket
                // dropped) and value is x (read after the four-character separator, with the
                // trailing bracket dropped).
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                if (property.endsWith(".dns")
                        || property.endsWith(".dns1")
                        || property.endsWith(".dns2")
                        || property.endsWith(".dns3")
                        || property.endsWith(".dns4")) {
                    // normalize the address
                    InetAddress ip = InetAddress.getByName(value);
                    // Each value is parsed into an InetAddress and rendered back, and only a
                    // non-empty host address is kept. A value that fails to parse throws, which
                    // ends the whole loop and keeps only the addresses found before it.
                    if (ip == null)
                        continue;
                    value = ip.getHostAddress();
                    if (value == null)
                        continue;
                    if (value.length() == 0)
                        continue;
                    dnsList.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // if empty
        return dnsList.isEmpty() ? new String[0] : dnsList.toArray(new String[dnsList.size()]);
    }

    /**
     * @return dns server address list.
     */
    private static String[] readDnsFromNetworks(Context context) {
        final List<String> dnsList = new ArrayList<>();
        if (context == null)
            return new String[0];
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null)
            return new String[0];

        final NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
        // Without an active network there is no type to match, so an empty array is returned.
        if (activeNetInfo == null)
            return new String[0];

        final Network[] allNetworks = conn.getAllNetworks();
        for (Network otherNetwork : allNetworks) {
            final NetworkInfo info = conn.getNetworkInfo(otherNetwork);
            if (info == null)
                continue;
            // Only networks of the same type as the active one contribute, and addresses are
            // appended for each of them, so the same server can appear more than once.
            if (info.getType() != activeNetInfo.getType())
                continue;
            final LinkProperties lp = conn.getLinkProperties(otherNetwork);
            if (lp == null)
                continue;
            final List<InetAddress> dnses = lp.getDnsServers();
            for (InetAddress ip : dnses) {
                dnsList.add(ip.getHostAddress());
            }
        }
        // if empty
        return dnsList.isEmpty() ? new String[0] : dnsList.toArray(new String[dnsList.size()]);
    }
}
