/*
 * Result of one tracking request; statusCode stays -1 until an HTTP reply is read.
 */
package co.dradavik;

final public class TrackingResponse {
    public String error = "";
    public String eventName = "";
    int state = -1;
    int statusCode = -1;
    String httpMessage = "";
}
