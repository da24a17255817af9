// Stand-in for the game's native library (the cocos2d-x C++ side): the Robolectric shadows beside
// this file take the calls of the Java code's `native` methods and record each one here, in order,
// with its arguments, and print it.
package nativelib;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeLibrary {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	static void record(String method, Object... args) {
		String call = method + "(" + TextUtils.join(", ", args) + ")";
		calls.add(call);
		System.out.println("native " + call);
	}
}
