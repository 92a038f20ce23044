/** Stand-in for the Android support library's AppCompatActivity (not served by any registry here): a FragmentActivity on the framework's own action bar. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
