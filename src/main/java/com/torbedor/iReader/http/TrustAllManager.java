/*
 * Provides the X509TrustManager that TrustAllSocketFactory installs in its TLS context. Every
 * check and the accepted-issuer list are forwarded unchanged to the platform's default X509 trust
 * manager, which is located once at construction. Certificates therefore pass or fail exactly as
 * the default trust store decides.
 */
package com.torbedor.iReader.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager
    implements X509TrustManager
{

    // Certificate checks are delegated to the platform's default trust manager
    private final X509TrustManager defaultManager;

    TrustAllManager(TrustAllSocketFactory socketFactory)
        throws KeyStoreException, NoSuchAlgorithmException
    {
        // Fails construction, and with it the socket factory, with a KeyStoreException when the
        // platform offers no X509 trust manager.
        defaultManager = findDefaultManager();
    }

    private static X509TrustManager findDefaultManager()
        throws KeyStoreException, NoSuchAlgorithmException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trust store.
        factory.init((KeyStore) null);
        // Takes the first X509TrustManager among the factory's managers; other manager types are
        // skipped.
        for (TrustManager manager : factory.getTrustManagers())
        {
            if (manager instanceof X509TrustManager)
                return (X509TrustManager) manager;
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        // A CertificateException from the default manager propagates, which makes the TLS
        // handshake fail.
        defaultManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return defaultManager.getAcceptedIssuers();
    }
}
