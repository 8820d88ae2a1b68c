/*
 * A bare activity that only inflates the activity_disable layout; it reads no intent extras, keeps
 * no state and offers no way back into the app.
 */
package mellelix.ir.smartwebview;

import android.app.Activity;
import android.os.Bundle;

import com.hami.vasfetoba.online.mellelix.R;

// Shown instead of the site once the trial period has ended
public class DisableActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable);
    }
}
