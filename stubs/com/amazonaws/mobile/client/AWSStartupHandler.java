// Stand-in for the AWS Mobile client start-up callback.
package com.amazonaws.mobile.client;

public interface AWSStartupHandler {
    void onComplete(AWSStartupResult awsStartupResult);
}
