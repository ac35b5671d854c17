package mo.in.en.photofolder.aws.utils;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The typed operations take no arguments and return Empty, so no body can be sent through them;
 * requests needing a payload go through execute.
 */
@Service(endpoint = "https://photo-api.example/prod")
public interface AwsClient {

    @Operation(method = "POST", path = "/v1/getPhotoBookInfo")
    Empty v1GetPhotoBookInfoPost();

    @Operation(method = "POST", path = "/v1/updateUser")
    Empty v1UpdateUserPost();

    @Operation(method = "POST", path = "/v1/deleteUserImage")
    Empty v1DeleteUserImagePost();

    @Operation(method = "POST", path = "/v1/getUserImage")
    Empty v1GetUserImagePost();

    /**
     * A generic invoker which can be used to invoke any request.
     * Use this to invoke a request whose response type and parameter types are not known at this time.
     */
    ApiResponse execute(ApiRequest request);
}
