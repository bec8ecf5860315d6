/*
 * Holds a login reply: success means result equals "true", ignoring case, and otherwise error may
 * carry one of the three code constants declared here.
 */
package kr.calbeza.aiplayer.movie.api;

public class Login {

    public static final String ERROR_ID = "id_not_exist";
    public static final String ERROR_PW = "pw_incorrect";
    public static final String ERROR_PAID = "not_paid";

    private String result;
    private String error;

    public boolean isSuccessful() {
        return "true".equalsIgnoreCase(result);
    }

    public String getError() {
        return error;
    }
}
