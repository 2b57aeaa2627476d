/*
 * Non-instantiable holder of integer status constants, with range predicates that sort any code by
 * its hundreds digit.
 */
package unnamed;

public final class StatusCodes {

    public static final int STATUS_211 = 211;

    public static final int STATUS_214 = 214;

    public static final int STATUS_220 = 220;

    public static final int STATUS_221 = 221;

    public static final int STATUS_250 = 250;

    public static final int STATUS_251 = 251;

    public static final int STATUS_354 = 354;

    public static final int STATUS_421 = 421;

    public static final int STATUS_450 = 450;

    public static final int STATUS_451 = 451;

    public static final int STATUS_452 = 452;

    public static final int STATUS_500 = 500;

    public static final int STATUS_501 = 501;

    public static final int STATUS_502 = 502;

    public static final int STATUS_503 = 503;

    public static final int STATUS_504 = 504;

    public static final int STATUS_550 = 550;

    public static final int STATUS_551 = 551;

    public static final int STATUS_552 = 552;

    public static final int STATUS_553 = 553;

    public static final int STATUS_554 = 554;

	private StatusCodes() {
	}

    /**
     * Each range includes its lower bound and excludes its upper bound; for example, 599 counts as
     * a server error but 600 matches no predicate.
     */
    public static boolean isServerError(int code) {
        return code >= 500 && code < 600;
    }

    public static boolean isClientError(int code) {
        return code >= 400 && code < 500;
    }

    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * Any 3xx code matches here, including STATUS_354; codes below 100 match no predicate.
     */
    public static boolean isRedirect(int code) {
        return code >= 300 && code < 400;
    }

    public static boolean isInformational(int code) {
        return code >= 100 && code < 200;
    }

}
