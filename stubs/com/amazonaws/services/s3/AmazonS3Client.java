// Stand-in for the S3 client; transfers go to the local cloud folder (see localcloud.LocalCloud).
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;

public class AmazonS3Client {
    public AmazonS3Client(AWSCredentials credentials) {
    }
}
