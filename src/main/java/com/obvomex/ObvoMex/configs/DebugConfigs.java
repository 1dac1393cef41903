/*
 * Returns fixed hosts; the S3 host is built from getAWSBucket, so changing the bucket name also
 * changes getAWSHost.
 */
package com.obvomex.ObvoMex.configs;

class DebugConfigs implements Configs {

    @Override
    public String getCoreHost() {
        return "https://staging.backend.example/api";
    }

    @Override
    public String getAWSHost() {
        return "http://" + getAWSBucket() + ".s3.amazonaws.com";
    }

    @Override
    public String getAWSBucket() {
        return "debug.bucket.example";
    }

    @Override
    public String getSocketHost() {
        return "https://staging.backend.example:443/";
    }
}
