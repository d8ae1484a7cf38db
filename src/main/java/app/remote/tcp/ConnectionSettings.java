/*
 * Creates or reads the phone's TLS client identity and exposes it as a KeyStore plus JSSE key and
 * trust managers. load caches one instance in a static field under the class lock, so every caller
 * in the process shares a KeyStore until reset clears it. The first load on a device generates an
 * RSA key pair, self-signs a certificate and writes both to a PKCS12 file in the app's files
 * directory. Later loads read that file, so the certificate stays the same across launches.
 */
package app.remote.tcp;

import android.content.Context;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The phone's identity towards TVs: a key pair and its self-signed certificate, made once and kept
 * in the app's files. A TV pairs with this certificate, so both connectors (POLO and GTV) use it.
 * TVs present self-signed certificates too; the pairing code is what proves them.
 */
public final class ConnectionSettings {
    private static final String FILE = "atvremote.keystore";
    private static final char[] PASSWORD = "atvremote".toCharArray();
    /**
     * Set only after a store has been read or written, so a failed load leaves it null and the
     * next call tries again.
     */
    private static ConnectionSettings loaded;

    public final KeyStore keyStore;

    private ConnectionSettings(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /** The stored identity, made and stored first if there is none. Runs off the main thread. */
    public static synchronized ConnectionSettings load(Context context) throws Exception {
        if (loaded != null) return loaded;
        File file = new File(context.getFilesDir(), FILE);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A file that exists but fails to load throws here, and so does every later load while
        // that file stays.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
        } else {
            // load(null, null) makes an empty store, which KeyStore requires before entries can be
            // set.
            store.load(null, null);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            KeyPair pair = generator.generateKeyPair();
            X500Name subject = new X500Name("CN=atvremote/" + android.os.Build.MODEL);
            long now = System.currentTimeMillis();
            // Issuer and subject are the same name, and the certificate is signed with its own
            // private key. The serial is the creation time in milliseconds. Validity starts one
            // day before creation and ends 20 × 365 days after it.
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    subject, BigInteger.valueOf(now), new Date(now - 86_400_000L),
                    new Date(now + 20L * 365 * 86_400_000L), subject, pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            // The same password guards the entry and the file, and keyManagers passes it again to
            // unlock the key.
            store.setKeyEntry("atvremote", pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
            // The file is written only after the entry is set, so a written file holds the key and
            // its certificate together.
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
        }
        loaded = new ConnectionSettings(store);
        return loaded;
    }

    /** Forgets the identity loaded in this process (the next load reads the stored one again). */
    public static synchronized void reset() {
        loaded = null;
    }

    public X509Certificate certificate() throws GeneralSecurityException {
        // Reads the alias that load stores the entry under.
        return (X509Certificate) keyStore.getCertificate("atvremote");
    }

    public KeyManager[] keyManagers() throws GeneralSecurityException {
        // Builds a new factory on each call. Its key managers present the chain stored with the
        // key in keyStore.
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        return factory.getKeyManagers();
    }

    public TrustManager[] trustManagers() {
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
    }
}
