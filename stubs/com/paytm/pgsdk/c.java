// Stand-in for Paytm's merchant (com.paytm.pgsdk.c): the checksum-generation and checksum-verification URLs.
package com.paytm.pgsdk;

public final class c {

    final String checksumGenerationUrl;
    final String checksumVerificationUrl;

    public c(String checksumGenerationUrl, String checksumVerificationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumVerificationUrl = checksumVerificationUrl;
    }
}
