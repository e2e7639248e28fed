package com.server.auditor.ssh.client.cloud.digitalocean.loaders;

import android.content.Context;
import android.os.Bundle;

import com.myjeeva.digitalocean.impl.DigitalOceanClient;
import com.myjeeva.digitalocean.pojo.Droplet;
import com.myjeeva.digitalocean.pojo.Droplets;

import java.util.ArrayList;
import java.util.List;

// Loads every droplet of the account whose API token the import screen passes ("access_token");
// null when the token is rejected or the request fails.
public class DropletsLoader extends androidx.loader.content.AsyncTaskLoader<List<Droplet>> {
    private static final int PAGE_SIZE = 200;

    private final String accessToken;

    public DropletsLoader(Context context, Bundle params) {
        super(context);
        accessToken = params.getString("access_token");
    }

    @Override
    public List<Droplet> loadInBackground() {
        List<Droplet> result = new ArrayList<>();
        try {
            DigitalOceanClient client = new DigitalOceanClient(accessToken);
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
