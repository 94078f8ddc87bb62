package co.dradavik;

/** Device and event details collected by DeviceInfoThread and sent by HttpRequester */
final class DeviceInfo {
    String referrerId = "";
    String eventId = "";
    String[] params;
    String wifiMacAddr = "";
    String ip = "";
    String packageName = "";
    String appVersion = "";
    String deviceType = "";
    String osVersion = "";
    String language = "";
    String screenSize = "";
    String screenFormat = "";
    String screenDensity = "";
    String width = "";
    String height = "";
    String deviceId = "";
    String androidId = "";
    String operator = "";
    String network = "";
    /** latitude, longitude, city, state, country */
    String[] location;
    String latitude = "";
    String longitude = "";
    String city = "";
    String state = "";
    String country = "";
    String brand = "";
    String product = "";
    String model = "";
    String device = "";
    String manufacturer = "";
}
