/*
 * HTTP status codes that responses are compared against, each named with its number and standard
 * reason phrase.
 */
package jp.co.milarix.backup.api;

public interface StatusCodes {
	
	/**
	 * Interface fields are implicitly public static final.
	 */
	int HTTP_200_OK = 200;
	int HTTP_204_NO_CONTENT = 204;
	int HTTP_302_FOUND = 302;
	int HTTP_400_BAD_REQUEST = 400;
	int HTTP_401_UNAUTHORIZED = 401;
	int HTTP_403_FORBIDDEN = 403;
	int HTTP_404_NOT_FOUND = 404;
	int HTTP_406_NOT_ACCEPTABLE = 406;
	int HTTP_409_CONFLICT = 409;
	int HTTP_413_PAYLOAD_TOO_LARGE = 413;
	int HTTP_429_TOO_MANY_REQUESTS = 429;
	int HTTP_500_INTERNAL_SERVER_ERROR = 500;
	int HTTP_503_SERVICE_UNAVAILABLE = 503;
	int HTTP_507_INSUFFICIENT_STORAGE = 507;

}
