/*
 * Exercises MDOSSLPinning, which turns pinned certificate or key bytes into a trust manager and a
 * host name verifier. The fixed certificates are parsed from Base64-encoded DER. pinned() stores
 * one pin through setSSLPinning and reaches the private getTrustManager by reflection. The host
 * name test calls getInstance() again after pinning, so it relies on the pin set by the earlier
 * call still being in force. The tests check that a chain whose leaf the pinned CA issued passes,
 * that a self-signed leaf fails, that "pk" mode compares the encoded public key, and that host
 * names are still checked while a pin is set.
 */
package com.ca.mdo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class MDOSSLPinningTest {

    // A CA, the server certificate it issued for bank.example, and a self-signed one for the same name.
    private static final String CA = "MIIBezCCASGgAwIBAgIUebRtjRxw1DqgGPu647JU5VAPv2wwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHQmFuayBDQTAgFw0yNjEyMTYxNDEwMzFaGA8yMTI2MTEyMjE0MTAzMVowEjEQMA4GA1UEAwwHQmFuayBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKPMt5v6TbeJ2Aj+yZPuaqqCDyYFSoGm8QUOP6bTUj8PVsGC6QADYoRFdo4sYK8RIBPr99tK2QVb6v+FXLpiV+ajUzBRMB0GA1UdDgQWBBRI0btau8WzXC9xIR3yPkn+bfegYjAfBgNVHSMEGDAWgBRI0btau8WzXC9xIR3yPkn+bfegYjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBAV1BGexZXa8nYfYs2O0OzLuMku7oVh5wEsZFwq/C73AiEAryonGTr+4r/PvLnz2A1DSx+nP2+joCyenINPuIsnQj0=";
    private static final String LEAF = "MIIBhzCCAS2gAwIBAgITNGN+HX+I5d/zuf4lcLluIkkeIjAKBggqhkjOPQQDAjASMRAwDgYDVQQDDAdCYW5rIENBMCAXDTI2MTIxNjE0MTAzMloYDzIxMjYxMTIyMTQxMDMyWjAXMRUwEwYDVQQDDAxiYW5rLmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARl0ZbffGv2LG0gleSCtQQ19hD1CWAltuR3jIRj0QHh8+6gQtq/Lj6D98uKDvtLpdSzYhLOv8xwTmeNVIJ05DNSo1swWTAXBgNVHREEEDAOggxiYW5rLmV4YW1wbGUwHQYDVR0OBBYEFCeGThcBl2wbEfhfe9DfGpGwAE8kMB8GA1UdIwQYMBaAFEjRu1q7xbNcL3EhHfI+Sf5t96BiMAoGCCqGSM49BAMCA0gAMEUCIQCK+VAD3dQ8Tk/oAJww58ioWLh8kjf0EyzkebyKBA44OgIgF3skUXqy/x0gglx4UZqUUdx/CvbS4cZZcSsCrmLYEKc=";
    private static final String SELF_SIGNED = "MIIBhDCCASugAwIBAgIUYnGAt8Lu1QDpUUI5oLxbd3cacu0wCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMYmFuay5leGFtcGxlMCAXDTI2MTIxNjE0MTAzMloYDzIxMjYxMTIyMTQxMDMyWjAXMRUwEwYDVQQDDAxiYW5rLmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASQ/MAZA2i0yaMIbC2Qvcbla2/5NFVt3PQUDbIRKtMWZ+TA6umOK5nm4Vy9F3Gk9tGRYQt+fbx5CYtRB07JNrhfo1MwUTAdBgNVHQ4EFgQUMX2hu99WNzkDPj0OgcJVNsC7uh0wHwYDVR0jBBgwFoAUMX2hu99WNzkDPj0OgcJVNsC7uh0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiAUDOBFCP5bRq1vYN2gZEWgmyNKS55gsUQxpwjVkKHwXgIgSamZ4dtmtymoJAzLBYb3f1b+3H77UUB8/+lKLQK+BXo=";

    /**
     * The text is Base64 of DER bytes, decoded and parsed as X.509 into the certificate objects
     * that the chains below are built from.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * mode is the string setSSLPinning takes: "certificate" for a whole encoded certificate, "pk"
     * for an encoded public key; each call pins exactly one entry.
     */
    private static X509TrustManager pinned(String mode, byte[] data) throws Exception {
        MDOSSLPinning pinning = MDOSSLPinning.getInstance();
        pinning.setSSLPinning(mode, new ArrayList<>(Collections.singletonList(data)));
        // getTrustManager is private, so reflection reaches it; renaming it breaks this helper
        // when the tests run, not when they compile.
        Method trustManager = MDOSSLPinning.class.getDeclaredMethod("getTrustManager");
        trustManager.setAccessible(true);
        return (X509TrustManager) trustManager.invoke(pinning);
    }

    @Test
    public void pinnedCertificateMustIssueTheServersOwn() throws Exception {
        X509Certificate ca = cert(CA);
        X509TrustManager trustManager = pinned("certificate", ca.getEncoded());

        // Passing means no exception is thrown, because the leaf chains up to the pinned CA.
        trustManager.checkServerTrusted(new X509Certificate[]{cert(LEAF), ca}, "ECDHE_ECDSA");
        // Putting the pinned CA after this certificate does not help, because the CA did not sign
        // it.
        X509Certificate[] otherServer = {cert(SELF_SIGNED), ca};
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(otherServer, "ECDHE_ECDSA"));
    }

    @Test
    public void pinnedPublicKeyIsTheEncodedKey() throws Exception {
        X509Certificate leaf = cert(LEAF);

        // Here the pin is the leaf's SubjectPublicKeyInfo bytes from getEncoded, not a
        // certificate, and the chain being accepted shows that this is the form "pk" compares.
        pinned("pk", leaf.getPublicKey().getEncoded()).checkServerTrusted(new X509Certificate[]{leaf, cert(CA)}, "ECDHE_ECDSA");
    }

    @Test
    public void hostNameIsStillCheckedWhenPinning() throws Exception {
        pinned("certificate", cert(CA).getEncoded());
        Certificate[] peer = {cert(LEAF)};
        // The proxy answers only getPeerCertificates, with the leaf; every other SSLSession method
        // returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? peer : null);

        // The leaf would satisfy the pin, so a false result here comes from the name not matching
        // the certificate, not from pinning.
        assertFalse(MDOSSLPinning.getInstance().getMDOHostNameVerifiers().verify("other.example", session));
    }
}
