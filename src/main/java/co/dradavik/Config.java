/*
 * Holds the conversion endpoint; HttpRequester appends its query directly after the trailing "?".
 */
package co.dradavik;

final class Config {
    public static String baseUrl = "https://attribution.tracker.example/conversion?";
    public static String extraParams = "";
}
