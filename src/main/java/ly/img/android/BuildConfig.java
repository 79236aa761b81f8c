package ly.img.android;

public final class BuildConfig {
	public static final String APPLICATION_ID = "ly.img.android";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 6006000;
	public static final String VERSION_NAME = "6.6.0";
	// Fields from build type: release
	public static final boolean DEBUG = false;
}
