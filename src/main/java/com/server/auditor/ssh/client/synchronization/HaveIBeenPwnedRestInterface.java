package com.server.auditor.ssh.client.synchronization;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The Pwned Passwords range API: the suffixes of the SHA-1 hashes that start with the given five characters. */
public interface HaveIBeenPwnedRestInterface {

    @GET("range/{prefix}")
    Call<String> requestHashes(@Path("prefix") String hashPrefix);
}
