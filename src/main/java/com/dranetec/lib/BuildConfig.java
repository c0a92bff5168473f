package com.dranetec.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranetec.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.4.18";
  public static final String MQTT_BASE_TOPIC = "";
  public static final String SDK_VERSION_NAME = "SDK/" + VERSION_NAME;
  public static final long POLL_TIMER_DURATION = 5000L;
  public static final String BASE_URL = "http://127.0.0.1:18080/api/v1/";
  public static final String MQTT_BROKER_URL = "tcp://broker.tracker.example";
  public static final String CORE_API_BASE_URL = "http://127.0.0.1:18080/api/v1/";
}
