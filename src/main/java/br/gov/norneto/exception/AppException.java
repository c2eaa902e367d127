package br.gov.norneto.exception;

/**
 * Unchecked error of the app's own rules, with a message for the user (e.g. a search without
 * results).
 */
public class AppException extends RuntimeException {

    public AppException(String message) {
        super(message);
    }
}
