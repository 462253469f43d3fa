/*
 * Contract for receiving the result of a background task as an untyped object.
 */
package pw.bribenix.xc.helpers;

public interface AsyncResponse {
    void processFinish(Object output);
}
