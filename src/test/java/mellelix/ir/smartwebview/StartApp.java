/*
 * Starts whatever activity the manifest resolves for the chosen intent, building it as the
 * platform would and finding the class by name, so it runs even if that class is not MainActivity.
 * It prints state rather than asserting it, so only a failed resolution or a view id missing from
 * the layout makes it throw.
 */
package mellelix.ir.smartwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hami.vasfetoba.online.mellelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as its host: from the manifest's launcher entry
 * (or, with -Dlink=..., from a VIEW intent carrying that link), through create, start and resume,
 * and prints what a user would see. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The link property, empty by default, chooses between the launcher path and the VIEW
        // path.
        String  link    = System.getProperty("link", "");
        Intent  intent  = link.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        // resolveActivity gives null when nothing matches, such as a scheme the manifest does not
        // declare, and this line then throws a NullPointerException.
        String  name    = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // Pins the intent to the resolved class, so the activity receives the explicit intent the
        // platform would deliver.
        intent.setClassName(context, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();

        WebView webView = activity.findViewById(R.id.msw_view);
        View    banner  = activity.findViewById(R.id.expire_rl);
        System.out.println("Started:       " + name + " with " + intent);
        System.out.println("Loaded URL:    " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Title:         " + activity.getTitle());
        System.out.println("Splash shown:  " + (activity.findViewById(R.id.msw_welcome).getVisibility() == View.VISIBLE));
        // The trial text is printed only while the banner is visible; otherwise the line reads
        // hidden.
        System.out.println("Trial banner:  " + (banner.getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.expire_textview)).getText() : "hidden"));
        System.out.println("Floating menu: " + (activity.findViewById(R.id.multiple_actions).getVisibility() == View.VISIBLE));
        System.out.println("Finishing:     " + activity.isFinishing());
    }
}
