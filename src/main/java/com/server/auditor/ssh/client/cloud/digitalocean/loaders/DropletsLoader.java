package com.server.auditor.ssh.client.cloud.digitalocean.loaders;

import android.content.Context;
import android.os.Bundle;

import com.myjeeva.digitalocean.impl.DigitalOceanClient;
import com.myjeeva.digitalocean.pojo.Droplet;
import com.myjeeva.digitalocean.pojo.Droplets;
import com.server.auditor.ssh.client.app.AppSettings;

import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.util.ArrayList;
import java.util.List;

// Loads every droplet of the account whose API token the import screen passes ("access_token");
// null when the token is rejected or the request fails. The setting AppSettings.getDigitalOceanEndpoint()
// sends the client's requests to another address (such as a local stand-in).
public class DropletsLoader extends androidx.loader.content.AsyncTaskLoader<List<Droplet>> {
    private static final int PAGE_SIZE = 200;

    private final String accessToken;

    public DropletsLoader(Context context, Bundle params) {
        super(context);
        accessToken = params.getString("access_token");
    }

    // An HTTP client that sends every request to this address, whichever host the library names.
    private static CloseableHttpClient clientFor(HttpHost address) {
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE).build()))
                .setRoutePlanner((target, request, context) -> new HttpRoute(address))
                .build();
    }

    @Override
    public List<Droplet> loadInBackground() {
        List<Droplet> result = new ArrayList<>();
        try {
            String endpoint = AppSettings.getDigitalOceanEndpoint();
            DigitalOceanClient client = endpoint == null ? new DigitalOceanClient(accessToken)
                    : new DigitalOceanClient("v2", accessToken, clientFor(HttpHost.create(endpoint)));
            for (int page = 1; ; page++) {
                Droplets droplets = client.getAvailableDroplets(page, PAGE_SIZE);
                List<Droplet> list = droplets.getDroplets();
                if (list == null || list.isEmpty()) break;
                result.addAll(list);
                if (list.size() < PAGE_SIZE) break;
            }
        } catch (Exception e) {
            timber.log.Timber.d(e);
            return null;
        }
        return result;
    }
}
