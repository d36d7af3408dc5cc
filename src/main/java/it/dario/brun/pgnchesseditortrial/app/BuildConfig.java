package it.dario.brun.pgnchesseditortrial.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.dario.brun.pgnchesseditortrial.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.8";
  public static final int VERSION_CODE = 32;
}
