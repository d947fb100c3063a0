// Stand-in for io.flutter.embedding.android.FlutterActivity of the Flutter embedding (not served): a plain Activity,
// as the app's com.renvofen.device_case_app.MainActivity only extends it. No Flutter engine is started.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
