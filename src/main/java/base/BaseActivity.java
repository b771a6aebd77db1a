package base;

import android.app.Activity;

/**
 * The activity that the app's screens extend. It adds nothing to {@link Activity} yet.
 */
public class BaseActivity extends Activity {
}
