// Stand-in for Qiniu cloud storage's form upload, the host that the served qiniu-android-sdk posts to
// (https://upload-as0.qiniup.com/ and its backups for FixedZone.zoneAs0). It is reached through JVM
// settings only (pom.xml's surefire argLine): jdk.net.hosts.file maps those hosts to 127.0.0.1, and
// javax.net.ssl.trustStore names the key store that start() makes with keytool, whose self-signed
// certificate this server shows.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers a multipart POST (fields "token", "key", "file") by storing the file under its key and
 * answering {"key":..,"hash":..} with an X-Reqid header, as Qiniu does.
 */
public class QiniuStorage {

    private static final String HOSTS = "upload-as0.qiniup.com,up-as0.qiniup.com,upload-as0.qbox.me,up-as0.qbox.me";
    private static final String PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");

    private final File mDir;
    private final List<String> mKeys = new CopyOnWriteArrayList<>();
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    /** Stores the uploaded files in dir. */
    public QiniuStorage(File dir) {
        mDir = dir;
    }

    public void start() throws Exception {
        File keyStore = new File(System.getProperty("javax.net.ssl.trustStore", "target/qiniu/qiniu.p12"));
        if (!keyStore.isFile()) {
            keyStore.getParentFile().mkdirs();
            String[] dns = HOSTS.split(",");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "qiniu", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + dns[0],
                    "-ext", "SAN=dns:" + String.join(",dns:", dns), "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The keys stored so far, oldest first. */
    public List<String> keys() {
        return new ArrayList<>(mKeys);
    }

    public byte[] file(String key) throws IOException {
        return Files.readAllBytes(new File(mDir, key).toPath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = null;
        byte[] data = null;
        for (SchoolServer.Part part : SchoolServer.parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes())) {
            // No branch reads the token field, so any upload token is accepted, or none at all;
            // Qiniu rejects a missing or invalid token.
            if (part.headers.contains("name=\"key\"")) {
                key = new String(part.data, StandardCharsets.UTF_8);
            } else if (part.headers.contains("name=\"file\"")) {
                data = part.data;
            }
        }
        String answer;
        int status;
        // A form without a key gets 400 here, whereas Qiniu names such a file by its content hash
        // unless the token's policy sets a key.
        if (key == null || data == null) {
            status = 400;
            answer = "{\"error\":\"key or file missing\"}";
        } else {
            mDir.mkdirs();
            Files.write(new File(mDir, key).toPath(), data);
            mKeys.add(key);
            String hash;
            try {
                // This is plain base64url SHA-1; Qiniu's hash adds a prefix byte and, above 4 MB,
                // hashes per block.
                hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
            } catch (Exception e) {
                throw new IOException(e);
            }
            status = 200;
            answer = "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}";
        }
        exchange.getResponseHeaders().set("X-Reqid", "stand-in-" + System.nanoTime());
        SchoolServer.send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
}
