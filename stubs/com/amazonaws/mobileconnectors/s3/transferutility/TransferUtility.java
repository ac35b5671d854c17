// Stand-in for the S3 TransferUtility: copies objects to and from the local cloud folder.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import localcloud.LocalCloud;

public class TransferUtility {
    private static int nextId = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client client) {
            return this;
        }

        /**
         * Every builder setting is dropped here, whereas the AWS builder uses the context,
         * configuration and client it is given.
         */
        public TransferUtility build() {
            return new TransferUtility();
        }
    }

    public TransferObserver upload(String key, File file) {
        return transfer(file, LocalCloud.object(key));
    }

    public TransferObserver download(String key, File file) {
        return transfer(LocalCloud.object(key), file);
    }

    /** Runs on the main looper after the caller has set its listener, as the real transfers report. */
    private TransferObserver transfer(final File from, final File to) {
        final TransferObserver observer = new TransferObserver(nextId++);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    to.getAbsoluteFile().getParentFile().mkdirs();
                    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    observer.completed(to.length());
                } catch (IOException e) {
                    observer.failed(e);
                }
            }
        });
        return observer;
    }
}
