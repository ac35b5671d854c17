/*
 * Declares one call that takes a JSON body and returns a ResultCall of untyped Object.
 */
package mo.in.en.photofolder.aws.utils;

import com.google.gson.JsonObject;

import network.ResultCall;

public interface RequestService {

    ResultCall<Object> photoBookKitamura(JsonObject bodyInfo);
}
