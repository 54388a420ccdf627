/*
 * Base class for the HTTP tests. JUnit runs the inherited @BeforeAll and @AfterAll once per test
 * class, so each class gets a fresh Host read from stubs/site.json. Every test in that class
 * shares the Host, including what earlier tests stored in it. The helpers fetch a path as a named
 * user and return the response, its body, or the body parsed as JSON. license sets what
 * PluginLicenseManager reports.
 */
package com.bh;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.atlassian.fugue.Option;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.Host;
import standin.Site;

// Starts the stand-in Confluence host in-process, on port 0, with the sample site, and asks it as a named user
public abstract class HostTest {
    /**
     * Static and protected so a subclass can swap it, as BannerTest does; the helpers then follow
     * the swap.
     */
    protected static Host host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new Host(Site.read(new File("stubs/site.json")), 0);
    }

    @AfterAll
    static void stopHost() throws Exception {
        host.stop();
    }

    protected static HttpResponse<String> request(String user, String path) throws Exception {
        // Basic credentials are the user name with password x, for example bob:x, Base64-encoded.
        String credentials = Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8));
        // The port is read from host on each call, so a host swapped in by a test is the one
        // asked. A new HttpClient is made for each request.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path))
                .header("Authorization", "Basic " + credentials).build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static String get(String user, String path) throws Exception {
        // Returns the body whatever the status code; tests that care about the status use request.
        return request(user, path).body();
    }

    protected static JsonNode json(String user, String path) throws Exception {
        return new ObjectMapper().readTree(get(user, path));
    }

    // A valid licence, or one that carries an error, set as only a test may
    protected static void license(boolean valid) {
        // valid gives Option.none(), meaning no license error; otherwise the license reports
        // EXPIRED.
        host.getBean(PluginLicenseManager.class).setLicense(() -> valid ? Option.none() : Option.some(LicenseError.EXPIRED));
    }
}
