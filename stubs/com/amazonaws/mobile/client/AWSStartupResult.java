// Stand-in for the AWS Mobile client start-up result.
package com.amazonaws.mobile.client;

public class AWSStartupResult {
}
