/*
 * Runs the Flutter UI as an Android activity, inheriting FlutterActivity's behavior unchanged.
 */
package com.renvofen.device_case_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
