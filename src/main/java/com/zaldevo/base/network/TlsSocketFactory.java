/*
 * Builds TLS sockets for Apache HttpClient from an SSLContext whose trust comes from a given key
 * store, or from the platform's default trust store when that store is null or empty.
 * createSocketFactory wraps an empty store with the browser-compatible hostname verifier and falls
 * back to the library's default factory on any failure. loadCertificateStore makes a store holding
 * one X.509 certificate. createHttpClient registers such a factory on port 443 next to plain http
 * on port 80. applyDefaultSocketFactory also installs this context's factory process-wide for
 * HttpsURLConnection.
 */
package com.zaldevo.base.network;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super(trustStore) returns, so the context exists before the
     * constructor body initializes it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory (KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(trustStore);

        // Validate server certificates against the given trust store, or the system store when it is empty
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore != null && trustStore.size() > 0 ? trustStore : null);
        // No key managers are given, so the client presents no certificate of its own; the null
        // random source lets the provider use its default.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket comes from this context rather than the parent's.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The check runs on the new socket before it is returned. If the host does not match the
        // certificate, verify throws and the socket is not handed back.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    public void applyDefaultSocketFactory() {
         // This affects every later HttpsURLConnection in the process, not just clients built
         // here.
         HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
    
    
    public static SSLSocketFactory createSocketFactory()
    {
    		SSLSocketFactory socketFactory = null;
            try {
                    // An empty store makes the constructor use the system trust anchors.
                    final KeyStore keyStore = createEmptyKeyStore();
                    SSLSocketFactory sf = new TlsSocketFactory(keyStore);
                    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    socketFactory = sf;
            } catch (Throwable e) {
                    e.printStackTrace();
                    // On any failure the library's stock factory is returned in its place.
                    socketFactory = SSLSocketFactory.getSocketFactory();	
            }
            return socketFactory;
    }
    
    public static KeyStore createEmptyKeyStore()
    {
	    KeyStore keyStore = null;
	    // Any failure is printed, and null is returned.
	    try {
	    	
	    	String keyStoreType = KeyStore.getDefaultType();
	        keyStore = KeyStore.getInstance(keyStoreType);
	        keyStore.load(null, null);
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    }
	    
	    return keyStore;
	    
    }
    
    public static KeyStore loadCertificateStore(InputStream caInput)
    {
    	KeyStore keyStore = null;
    	try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            BufferedInputStream bis = new BufferedInputStream(caInput);
            // Only the first certificate in the stream is read, and it is stored under the alias
            // ca. The stream is not closed here, so the caller owns it. Any failure returns null.
            Certificate ca = cf.generateCertificate(bis);
            if (bis != null)
            {
            	String keyStoreType = KeyStore.getDefaultType();
                try {
					keyStore = KeyStore.getInstance(keyStoreType);
					keyStore.load(null, null);
					keyStore.setCertificateEntry("ca", ca);
				} catch (Exception e) {
					e.printStackTrace();
				}
               
            }
           
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return keyStore;
    }
    
    public static DefaultHttpClient createHttpClient(KeyStore keyStore)
    {
    	DefaultHttpClient httpClient;
    	try {
    	        // A null or empty store means the system trust anchors are used.
    	        SSLSocketFactory sf = new TlsSocketFactory(keyStore);
    	        SchemeRegistry registry = new SchemeRegistry();
    	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	        registry.register(new Scheme("https", sf, 443));

    	        final HttpParams params = new BasicHttpParams();
    	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
    	        // No timeouts are set on these params.
    	        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    	    } catch (Exception e) {
    	        // If the TLS factory cannot be built, a plain default client with its stock https
    	        // handling is returned instead.
    	        httpClient = new DefaultHttpClient();
    	    }
    	    return httpClient;
    }
}
