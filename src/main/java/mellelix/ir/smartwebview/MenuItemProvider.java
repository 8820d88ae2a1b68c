/*
 * Reads fab_menu.json from the assets as a single UTF-8 JSON array and turns each object into a
 * MenuItemData, keeping the file's order.
 */
package mellelix.ir.smartwebview;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MenuItemProvider
{
    private static final String menuFile = "fab_menu.json";

    // The floating menu's items, read from the app's assets
    public static List<MenuItemData> getMenuItems(Context context)
    {
        List<MenuItemData> items = new ArrayList<>();
        try (InputStream in = context.getAssets().open(menuFile))
        {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the loop; items
                // added before the bad entry are kept and later ones are dropped.
                items.add(new MenuItemData(item.getString("title"), item.getString("icon"), item.getString("action"), item.getString("value")));
            }
        }
        catch (IOException | JSONException e)
        {
            // A missing asset or malformed JSON is only logged, so callers always get a list,
            // possibly empty or partial, never null.
            Log.e("MenuItemProvider", "Menu items could not be read", e);
        }
        return items;
    }
}
