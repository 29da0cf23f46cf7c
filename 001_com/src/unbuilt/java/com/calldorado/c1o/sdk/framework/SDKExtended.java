package com.calldorado.c1o.sdk.framework;

import android.content.Context;

public class SDKExtended {

    /**
     * Passes straight through to CertificateHelper; a TUException from verification reaches the
     * caller unchanged.
     */
    protected static void verifyDSCUsingCertificate(Context cont, String certificate) throws TUException {
        CertificateHelper.verifyDsc(cont, certificate);

    }

    /**
     * Use this method to process the uploading logs by passing a certificate.
     *
     * @throws TUException
     */
    protected static void uploadUsingCertificate(Context cont, String certificate) throws TUException {

        CertificateHelper.upload(cont, certificate);
    }
}
