/*
 * Builds a TLS context whose trust decision depends on a pinning mode string and a list of raw pin
 * byte arrays, plus a hostname verifier that defers to the platform default. Callers obtain the
 * single instance through getInstance and configure it with setSSLPinning. They then call
 * enableSSLMode, which installs the custom trust manager into the context, and read the socket
 * factory and verifier for their connections. Each server handshake runs checkServerTrusted, which
 * reads the current mode and pin fields at that moment. For every mode except "none", a pin counts
 * only if isChainedTo links it back to the server's own certificate.
 */
package com.ca.mdo;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MDOSSLPinning {
    /**
     * Lazily created by getInstance and shared by every caller for the life of the process.
     */
    private static MDOSSLPinning ourInstance = null;
    private HostnameVerifier hostnameVerifier = null;
    /**
     * Accepted values are "none", "certificate", "pk", "hash" and "sha1signature"; any other value
     * makes every handshake fail with "No proper Mode is set".
     */
    private String mSSLPinningMode = "none";
    private SSLContext sslContext = null;
    /**
     * Holds the pins in the form the active mode expects: DER certificates, encoded public keys,
     * hash text bytes or raw signature bytes.
     */
    private ArrayList<byte[]> pinningRawData = new ArrayList<byte[]>();
    /**
     * Parsed from pinningRawData only when pins are set while the mode is "certificate"; other
     * modes leave it untouched.
     */
    private ArrayList<X509Certificate> _pinningCertificates = new ArrayList<>();

    private MDOSSLPinning() throws Exception {

        if (sslContext == null) {
           sslContext = SSLContext.getInstance("TLS");
        }

        if (hostnameVerifier == null) {
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    // The default verifier is looked up on each call, so a later change to
                    // HttpsURLConnection's default is picked up here.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            };
        }
    }

    /**
     * Parses each byte array as an X.509 certificate in list order; any parse failure is rethrown
     * unchecked, so setSSLPinning can throw at runtime in certificate mode.
     */
    private static ArrayList<X509Certificate> createCert( ArrayList<byte[]> certs){
        ArrayList<X509Certificate> _pinningCertificates = new ArrayList<>();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");

            for(byte[] _certRow: certs) {
                _pinningCertificates.add( (X509Certificate)  cf.generateCertificate(new ByteArrayInputStream( _certRow)));
            }
            return _pinningCertificates;
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public static MDOSSLPinning getInstance() throws Exception {
        if (ourInstance == null) {
            ourInstance = new MDOSSLPinning();
        }
        return ourInstance;
    }

    // Platform trust manager used when no pinning mode is configured.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * The returned manager reads the instance's fields on every check, so a later setSSLPinning
     * call changes how future handshakes are judged without calling enableSSLMode again.
     */
    private TrustManager getTrustManager() {
        return (new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if(getmSSLPinningMode().equals("none")){
                    //No pinning: use the platform's standard certificate validation.
                    defaultTrustManager().checkServerTrusted(chain, authType);
                    return;
                }

                else{
                    // Every pinning mode refuses the handshake when no pins were supplied, rather
                    // than accepting the chain.
                    if(pinningRawData == null || pinningRawData.size() <= 0 ){
                        throw new CertificateException(
                                "No data for pinning is found");
                    }

                    if(getmSSLPinningMode().equals("certificate")){
                        // contains relies on Certificate.equals, which compares encoded forms, so
                        // a pin matches only a byte-identical certificate.
                        ArrayList<X509Certificate> pinned = _pinningCertificates;

                        for (int i = 0; i < chain.length; i++) {
                            if (pinned.contains(chain[i]) && isChainedTo(chain, i)) {
                                return;
                            }
                        }
                        throw new CertificateException(
                                "Server certificate chain did not contain the pinned certificate");
                    }

                    else if(getmSSLPinningMode().equals("pk")){
                        for (int i = 0; i < chain.length; i++) {
                            byte[] publicKey = chain[i].getPublicKey().getEncoded();
                            if (isPKPinned(publicKey) && isChainedTo(chain, i)) {
                                return;
                            }
                        }
                        throw new CertificateException(
                                "Server certificate chain did not contain the pinned public key");
                    }

                    else if(getmSSLPinningMode().equals("hash")){
                        ArrayList<String> hashList = new ArrayList<String>();
                        for (byte[] data : pinningRawData) {
                            // Pins are turned into text with the platform default charset and
                            // compared as strings with the output of MDOPublicKeyHash.toHash for
                            // each chain key.
                            hashList.add(new String(data));
                        }

                        for (int i = 0; i < chain.length; i++) {
                            String certificatePinning = MDOPublicKeyHash.toHash(chain[i].getPublicKey());

                            if (hashList.contains(certificatePinning) && isChainedTo(chain, i)) {
                                return;
                            }
                        }
                        throw new CertificateException(
                                "Server certificate chain did not contain the pinned public key HASH");
                    }

                    else if(getmSSLPinningMode().equals("sha1signature")){

                        ArrayList<byte[]> signatures =  pinningRawData;

                        for (int i = 0; i < chain.length; i++) {
                            byte[] signature = chain[i].getSignature();
                            // Compare array contents, not references.
                            for (byte[] pinned : signatures) {
                                if (Arrays.equals(pinned, signature) && isChainedTo(chain, i)) {
                                    return;
                                }
                            }
                        }
                        throw new CertificateException(
                                "Server certificate chain did not contain matching signature");
                    }

                    else{
                        throw new CertificateException(
                                "No proper Mode is set");}                               }


            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        });
    }

    // Each certificate before chain[index] must be signed by the next one, so that a pinned
    // certificate or key vouches for the server's own certificate and not for one merely sent
    // alongside it.
    private static boolean isChainedTo(X509Certificate[] chain, int index) {
        try {
            for (int i = 0; i < index; i++) {
                // Checks that chain[i] was signed by the key of chain[i + 1]. For index 2, this
                // verifies chain[0] against chain[1]'s key and chain[1] against chain[2]'s key;
                // for index 0, the loop is skipped and the result is true.
                chain[i].verify(chain[i + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Returns true when any pin equals the given encoded key byte for byte; a null key, or any
     * exception while scanning, yields false.
     */
    private boolean isPKPinned(byte[] publicKey) {
        try {
            ArrayList<byte[]> pinnedpublicKeys = pinningRawData;

            if (publicKey != null) {
                for(byte[] pinned : pinnedpublicKeys) {

                    if(Arrays.equals(pinned,publicKey)){
                        return true;
                    }
                }
            }       }
        catch(Exception e){}
        return false;
    }

    private void setPinningData(ArrayList<byte[]> data) {
        // Clears the list currently held before swapping references, so a null argument leaves the
        // instance with an empty pin list.
        pinningRawData.clear();
        if(data == null){ return;}
        pinningRawData = data;

        // This reads the mode already stored, which is why setSSLPinning assigns the mode before
        // passing the data.
        if(getmSSLPinningMode().equals("certificate")){
            _pinningCertificates =  createCert(pinningRawData);
        }
    }

    public void enableSSLMode() throws Exception {

            TrustManager tm = getTrustManager();
            // Must run before getMDOSSLFactory is used for connections, since the context has no
            // trust managers until it is initialised here.
            sslContext.init(null, new TrustManager[]{tm}, null);
            SDK.isSslMode = true;

    }

    public HostnameVerifier getMDOHostNameVerifiers() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getMDOSSLFactory() {
        // The factory comes from the shared context, so every connection made with it uses the
        // trust manager installed by enableSSLMode.
        return sslContext.getSocketFactory();
    }

    public String getmSSLPinningMode() {
        return mSSLPinningMode;
    }

    public void setSSLPinning(String modeSet, ArrayList<byte[]> data){
        // Sets the mode before the data so that certificate pins are parsed into X509Certificate
        // objects during setPinningData.
        mSSLPinningMode = modeSet;
        setPinningData(data);
    }
}
